/*
 * A MIDlet whose startApp builds a GameCanvas from the display and the MIDlet itself. show fills a
 * form with exit and buy commands and the SMS centre address. The buy command opens a
 * PaymentScreen with fixed ids and a price of 4, and registers a PayResultLogger for the result.
 * The exit command calls quitApp, which ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class SMSPackDemoMIDlet extends MIDlet implements CommandListener {
	private Form gameForm = new Form("游戏");
	private Command exitCommand = new Command("退出", Command.EXIT, 1);
    private Command buyCommand = new Command("购买道具", Command.OK, 1);
   
    /**
     * These values satisfy SmsBilling.createPayment: 3-digit cp and game ids, a 2-digit action id,
     * a 3-digit machine id, and an even price from 2 to 30.
     */
    private String cpId = "001", gameId = "001", actionId = "01", machineId = "101";
    private int price = 4;

    //道具名称
    private String itemName = "【道具名称或产品名称】";
    //道具描述
    private String itemDescription = "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。"
            + "*******************(这里由cp来填写道具或者激活说明)。";
    //客服电话
    private String servicePhone = "010-12345678";

	


	/**
	 * MIDP calls startApp again when the MIDlet resumes, so a new canvas is built each time.
	 */
	public void startApp() {
		new GameCanvas(Display.getDisplay(this), this);
	}

	public void show(){
		gameForm.addCommand(exitCommand);
		gameForm.addCommand(buyCommand);
		gameForm.setCommandListener(this);
		
		// The property can be null. StringBuffer.append then writes "null" after "smsc:".
		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		StringItem stringItem = new StringItem("", "");
		StringBuffer sb = new StringBuffer();
		sb.append("smsc:").append(smsc);
        sb.append("\n请选择 购买道具 进行支付测试。");
		stringItem.setText(sb.toString());
		// Passing -1 for both dimensions leaves the item's preferred size unlocked.
		stringItem.setPreferredSize(-1, -1);
		gameForm.append(stringItem);
		Display.getDisplay(this).setCurrent(gameForm);
	}
	
	public void pauseApp() {
        
	}

	public void destroyApp(boolean unconditional) {

	}

	public void quitApp() {
		gameForm = null;
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Commands are matched by identity against the two fields. Any other command is ignored.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			quitApp();
		}
        else if (c == buyCommand) {
			PaymentScreen paymentForm = new PaymentScreen(this, gameForm, cpId, gameId, actionId, machineId, price, itemName, itemDescription, servicePhone);
                        paymentForm.setCallback(new PayResultLogger());//cp可以注册一个Callback来了解支付的结果
			Display.getDisplay(this).setCurrent(paymentForm);
		}
	}
}
