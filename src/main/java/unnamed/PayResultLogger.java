/*
 * Prints one console line for each payment callback, with the message chosen by whether the
 * payment succeeded.
 */
package unnamed;

/**
 * 支付结果反馈实现。
 * 该类可以是CP的一个监听器，也可以简单地忽略。
 * 以下是简单实现一个记录支付结果的类
 */
public final class PayResultLogger implements PayCallback{

	public final void onPayResult(boolean paid) {
		if(paid){
			System.out.println("callback-----支付成功");
		}else{
			System.out.println("callback-----未完成支付");
		}
	}

}
