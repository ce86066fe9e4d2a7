/*
 * Builds the PaymentInfo for an SMS charge. createPayment checks the ids and the price, then
 * buildOrderFields reads a config resource, finds keyed lines, and decodes their values with
 * shiftCharacters. It picks a random charge code whose price matches. It then assembles the
 * destination, the message body, the price, the description with the price filled in, and a
 * free-number field.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/** 
 * 计费短信参数生成类。
 * 
 * @see PaymentInfo
 * @see PaymentScreen
 */
public final class SmsBilling {
        /**
         * Shared by every call to pick one of the charge codes that match the price.
         */
        private static final Random random = new Random();
        
	/**
	 * Returns six fields: destination, message body, price, description, "2", and the free field.
	 * A read failure and an absence of matching codes both end in IllegalArgumentException.
	 */
	private static String[] buildOrderFields(final String cpId, final String gameId, final String actionId, final String machineId, final int priceTag){
		String[] payParams = null;
		try{
                        final String configText = readConfigText();//读取配置数据
                        String codeConfField = findConfigValue(configText, "DJSMSCode3");
                        Vector channels = null;
                        boolean hasChannel = false;

                        if (codeConfField != null && codeConfField.length() != 0){

                            // The decoded list is split on ";" into entries of the form
                            // "code|price". An entry is kept only when "|" appears after its first
                            // character and the number after it equals priceTag. For example,
                            // "AB|4;CD|6" with priceTag 4 keeps "AB".
                            final String nums = shiftCharacters(codeConfField);//变位解密
                            final String[] items = splitString(nums, ";");
                            channels = new Vector();
                            for (int i = 0, len = items.length; i < len; i++){
                                final int index = items[i].indexOf("|");
                                if (index > 0 &&
                                    priceTag == Integer.parseInt(items[i].substring(index + 1))){
                                    hasChannel = true;
                                    channels.addElement(items[i].substring(0, index));
                                }

                            }

                        }


                        if (!hasChannel){
                             throw new IllegalArgumentException("\u5fc5\u987b\u63d0\u4f9b\u81f3\u5c11\u4e00\u4e2a\u6536\u8d39\u4ee3\u7801\uff01");
                        }

                        if (hasChannel){


                                    // The sign is dropped so the modulo gives a usable index into
                                    // channels.
                                    int randomValue = random.nextInt();
                                    if (randomValue < 0) {
                                        randomValue = -randomValue;
                                    }
                                    final String channelId = (String)channels.elementAt(randomValue % channels.size());//随机选择一个计费代码
                                    final String price = String.valueOf(priceTag);

                                    final String destConfField = shiftCharacters(findConfigValue(configText, "DJSMSDest3"));
                                    String descriptionConfField = findConfigValue(configText, "DJSMSDesc3");

                                    final StringBuffer buffer = new StringBuffer();
                                    final String moneyTag = "#MONEY#";
                                    int idx = -1;
                                    // Only the first #MONEY# is replaced. For example, "pay
                                    // #MONEY# now" with price 4 becomes "pay 4 now".
                                    if ((idx = descriptionConfField.indexOf(moneyTag)) != -1) {//用价格替换#MONEY#
                                        buffer.append(descriptionConfField.substring(0, idx));
                                        buffer.append(price);
                                        buffer.append(descriptionConfField.substring(idx + moneyTag.length()));
                                        descriptionConfField = buffer.toString();
                                    }

                                    // A DJSMSShortCode3 value of "1" selects the short body. A
                                    // missing key gives null, which selects the long one.
                                    final boolean shortCode = "1".equals(findConfigValue(configText, "DJSMSShortCode3"));
                                    final String chnGrpCode = shiftCharacters(findConfigValue(configText, "DJSMSChan3"));

                                    // The long form is code + cp + game + action + machine +
                                    // group. For example, with the demo ids and code "X" it is
                                    // "X00100101101" followed by the group code.
                                    final String orderFld = shortCode
                                              ? channelId+encodeBase62(cpId, gameId, chnGrpCode)
                                              :channelId + cpId + gameId + actionId + machineId + chnGrpCode;

                                    final String isFreeFld = shiftCharacters(findConfigValue(configText, "DJSMSFree3"));

                                    // The fifth field is always "2", so createPayment always sets
                                    // the free number and enables the payment.
                                    payParams = new String[] {destConfField, orderFld, price, descriptionConfField, "2", isFreeFld};
                        }


		}catch(final IOException ex){
			ex.printStackTrace();
			throw new IllegalArgumentException("\u672a\u627e\u5230\u6536\u8d39\u4ee3\u7801\uff01");
		}
		return payParams;
	}

	/**
	 * actionId and machineId may be null and then default to "00" and "000". cpId and gameId are
	 * required.
	 */
	public static PaymentInfo createPayment(String cpId, final String gameId, final String actionId, final String machineId, int priceTag) {
                if(cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isDigits(cpId) || !isDigits(gameId)){
			throw new IllegalArgumentException("\u65e0\u6548\u5382\u5546\u3001\u6e38\u620fID\uff01");
		}

		if(actionId != null && (actionId.length() != 2 || !isDigits(actionId))){
			throw new IllegalArgumentException("\u65e0\u6548\u52a8\u4f5cID\uff01");
		}
		if(machineId != null && (machineId.length() != 3 || !isDigits(machineId))){
			throw new IllegalArgumentException("\u65e0\u6548\u673a\u578bID\uff01");
		}

		if(priceTag <= 0 || priceTag > 30){
			throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
		}
		if(priceTag % 2 != 0){
			throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
		}


		final PaymentInfo paymentInfo = new PaymentInfo();

		final String[] payParams = buildOrderFields(
				cpId, gameId, actionId == null ? "00" : actionId, machineId == null ? "000" : machineId, priceTag);



		paymentInfo.setChargeNumber(payParams[0]);//目标地址
		paymentInfo.setChargeContent(payParams[1]);//短信内容
		// The price is parsed back from String.valueOf(priceTag), so it equals priceTag and the
		// count is 1. For example, 4 becomes "4", then 4, giving a count of 1.
		final int price = Integer.parseInt(payParams[2]);
		paymentInfo.setPrice(price);
		paymentInfo.setTip(payParams[3]);
		paymentInfo.setCount(priceTag / price);

		final String isFree = payParams[4];
		if("2".equals(isFree)){
			final String freeTel = payParams[5];
			paymentInfo.setFreeNumber(freeTel);
			paymentInfo.setCount(paymentInfo.getCount());
			paymentInfo.setEnabled(true);
		}
		return paymentInfo;
	}

	/**
	 * Treats any string that Integer.parseInt accepts as digits.
	 */
	private static boolean isDigits(final String str) {
		try {
			Integer.parseInt(str);
		} catch (final Exception ex) {
			return false;
		}
		return true;
	}


	/**
	 * Reads the resource in 512-byte chunks and decodes each one as UTF-8. Carriage returns become
	 * spaces, so lines ending in CRLF still split on \n; trailing ones are then removed by trim in
	 * findConfigValue.
	 */
	private static String readConfigText() throws IOException {
		final StringBuffer text = new StringBuffer();
		InputStream input = null;
		try {
			input = new Object().getClass().getResourceAsStream("/dcn.bin");
                        final byte[] mesg = new byte[512];
			int length = 0;
			while ((length = input.read(mesg)) > 0) {
                            String everything = new String(mesg, 0, length, "UTF-8");
                            text.append(everything);
                        }
		} finally {
			if (input != null) {
				input.close();
			}
		}
		final String ret = text.toString().replace('\r', ' ');
		return ret;
	}


	/**
	 * Scans the lines that end in \n, trims each one, and takes the first that starts with key. It
	 * returns the text after the first ':', or the whole line if there is none, and returns null
	 * when nothing matches.
	 */
	private static String findConfigValue(final String dcnTxt, final String key) {
		final String sep = "\n";
		int begin = 0;
		int     end = dcnTxt.indexOf(sep);
		while (end > 0) {
			String line = dcnTxt.substring(begin, end).trim();
			if(line.startsWith(key)){
				final int index = line.indexOf(':');
				final String value = line.substring(index + 1);
				return value;
			}
			begin = end + 1;
			end = dcnTxt.indexOf(sep, begin);
		}
		return null;
	}


	/**
	 * A last element is always added, and it is empty when the input ends with the separator. For
	 * example, "a;b;" gives {"a","b",""}, "a;b" gives {"a","b"}, and "" gives {""}.
	 */
	private static String[] splitString(final String original, final String separator) {
		// Parse a delimited list of strings into a vector of String
		// objects.

		Vector nodes = new Vector();

		// Parse the string
		int begin = 0;
		int end = original.indexOf(separator);
		while (end >= begin) {
			nodes.addElement(original.substring(begin, end));
			begin = end + separator.length();
			end = original.indexOf(separator, begin);
		}
		if (begin < original.length()){
			nodes.addElement(original.substring(begin));
		}else{
			nodes.addElement("");
		}

		// Create an array and copy the vector contents to it

		String[] array = new String[nodes.size()];

		// Return the string array
		nodes.copyInto(array);
		return array;
	}

/**
 * 去掉末尾字符后，把字符串按照指定的规则进行转换
 * 数字：0->7,1->8,2->9,3->0 ...；大写字母：A->X,B->Y,C->Z,D->A ...
 * 其他未做特殊转换的字符采用原字符
 * @param in
 * @return 一个转换规则应用后的字符串
 */
	private static String shiftCharacters(final String in) {
        // The last character is always dropped before mapping. For example, "45X" becomes "12".
        final String data = in.substring(0, in.length() - 1);
        final byte[] byteSend = data.getBytes();
        final byte[] result = new byte[byteSend.length];
        for (int i = 0; i < byteSend.length; i++){
            byte b = byteSend[i];
            if(b >= '0' && b <= '9'){
                b += b > '2' ? -3 : 7;
            }else if(b >= 'A' && b <= 'Z' ){
                b += b > 'C' ? -3 : 23;
            }
            result[i] = b;
        }
        return new String(result); 
	}


	/**
	 * Joins the ids into one decimal number, writes it in base 62 using 0-9, A-Z and a-z, and
	 * left-pads the result to 5 characters. For example, "001" + "001" + "00" is 100100, which has
	 * digits 26, 2 and 32, giving "Q2W" and then "00Q2W".
	 */
	private static String encodeBase62(final String cpId, final String gameId, final String chnGrpCode) {
		final String baseStr = cpId + gameId + chnGrpCode;
		int base = Integer.parseInt(baseStr);
		if(base > 916132831){//62的5次方-1,5个字符内
			throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + chnGrpCode + ", too large! unsupports!@_@");
		}
        // Digits are written least significant first. Unused slots stay 0 and are removed by
        // reverseAndStrip.
        final byte[] temp = new byte[200];
        int pos = 0;
        byte b;
		do{
			int left = base % 62;
			if (left  < 10) {
				b = (byte) (left + '0');
			} else if (left < 36) {
				b = (byte) (left - 10 + 'A');
			} else if (left < 62) {
				b = (byte) (left - 36 + 'a');
			} else {
				//impossible
				b = (byte) (left + '0');
			}
			temp[pos++] = b;
			// The loop ends once the most significant digit has been written.
			if(base < 62){
				break;
			}
			base = (base - left) / 62;
		}while(true);
        final String result = new String(reverseAndStrip(temp));
		int pad = 5 - result.length();//不足5位时前面补0
		if(pad == 0){
			return result;
		}
		final StringBuffer padded = new StringBuffer();
		for(int i = 0; i < pad; i++){
			padded.append('0');
		}
		padded.append(result);
		return padded.toString();
	}


	/**
	 * Reverses the whole array, then keeps the last count bytes, where count is the number of
	 * positive bytes. For example, ['W','2','Q',0,...] becomes "Q2W".
	 */
	private static byte[] reverseAndStrip(final byte[] data) {
		final byte[] result = new byte[data.length];
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			final byte b = data[i];
            if (b > 0) {
                count++;
            }
            result[data.length - i - 1] = b;
		}
        final byte[] stripped = new byte[count];
        for (int j = 0; j < count; j++) {
            stripped[j] = result[result.length - count + j];
        }
		return stripped;
	}



}
