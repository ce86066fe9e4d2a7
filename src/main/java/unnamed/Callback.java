/*
 * Declares one notification carrying a number, some content and a success flag.
 */
package unnamed;

public interface Callback
{
    public void onSent(String number, String content, boolean success);
}
