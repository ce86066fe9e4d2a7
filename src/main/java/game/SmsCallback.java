package game;

import unnamed.PayCallback;

final class SmsCallback implements PayCallback{
	SmsCallback(GameScreen gameScreen){ owner = gameScreen; }

	private final GameScreen owner;
	/**
	 * verified and mode2 are set before onSent so the handler sees the new state.
	 */
	public final void onPayResult(boolean success){
		owner.verified = success;
		if(success){
			System.out.println("短信发送成功");
			GameScreen.mode2 = 4;//成功
			owner.onSent("","",success);
		}else{
			System.out.println("短信发送失败");
			GameScreen.mode2 = 3;//失败
			owner.onSent("","",success);
		}
	}
}
