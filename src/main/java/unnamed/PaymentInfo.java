/*
 * Holds settings for a charged message: free and charged numbers and contents, count, unit price,
 * tip text, an enabled flag, state, level and timestamp. The string fields start empty, so getters
 * return null only if a setter stored null. toString summarises the first seven fields as labelled
 * lines. It leaves out enabled, state, level and timestamp.
 */
package unnamed;

public final class PaymentInfo
{
    private String freeNumber = "";

    private String freeContent = "";

    private String chargeNumber = "";

    private String chargeContent = "";

    /**
     * Stored and printed as given; no range is checked.
     */
    private int count;

    private int price;

    private String tip = "";

    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * State and level default to 0 and are only stored and returned here.
     */
    private int state = 0;

    private int level = 0;

    private long timestamp;

    public PaymentInfo()
    {
    }

    public final int getCount()
    {
        return count;
    }

    public final String getChargeContent()
    {
        return chargeContent;
    }

    public final String getChargeNumber()
    {
        return chargeNumber;
    }

    public final int getPrice()
    {
        return price;
    }

    public final String getFreeContent()
    {
        return freeContent;
    }

    public final String getFreeNumber()
    {
        return freeNumber;
    }

    public final String getTip()
    {
        return tip;
    }

    public final void setFreeNumber(String strNumber)
    {
        freeNumber = strNumber;
    }

    public final void setFreeContent(String strContent)
    {
        freeContent = strContent;
    }

    public final void setPrice(int nPrice)
    {
        price = nPrice;
    }

    public final void setChargeNumber(String strNumber)
    {
        chargeNumber = strNumber;
    }

    public final void setChargeContent(String strContent)
    {
        chargeContent = strContent;
    }

    public final void setCount(int nCount)
    {
        count = nCount;
    }

    public final void setTip(String strTip)
    {
        tip = strTip;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean b)
    {
        enabled = b;
    }

    public final void setState(int s)
    {
        state = s;
    }

    public final int getState()
    {
        return state;
    }

    public final void setLevel(int l)
    {
        level = l;
    }

    public final int getLevel()
    {
        return level;
    }

    public final void setTimestamp(long l)
    {
        timestamp = l;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Each line is a fixed label, the value and a newline. The tip line ends with a blank line, so
     * summaries can be joined one after another.
     */
    public final String toString()
    {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append((new StringBuffer("\u514d\u8d39\u53f7\u7801:")).append(this.freeNumber)
            .append("\n").toString());
        strBuffer.append((new StringBuffer("\u514d\u8d39\u5185\u5bb9:")).append(this.freeContent)
            .append("\n").toString());
        strBuffer.append((new StringBuffer("\u6536\u8d39\u53f7\u7801:")).append(this.chargeNumber)
            .append("\n").toString());
        strBuffer.append((new StringBuffer("\u6536\u8d39\u5185\u5bb9:")).append(this.chargeContent)
            .append("\n").toString());
        strBuffer.append((new StringBuffer("\u6536\u8d39\u6761\u6570:")).append(this.count)
            .append("\n").toString());
        strBuffer.append((new StringBuffer("\u6536\u8d39\u5355\u4ef7:")).append(this.price)
            .append("\n").toString());
        strBuffer.append((new StringBuffer("\u6536\u8d39\u63d0\u793a\u8bed:")).append(this.tip)
            .append("\n\n").toString());
        return strBuffer.toString();
    }
}
