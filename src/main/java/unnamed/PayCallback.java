package unnamed;

/**
 * Receives the result of a PaymentScreen purchase.
 */
public interface PayCallback
{
    /**
     * paid is true only when the payment completed.
     */
    public void onPayResult(boolean paid);
}
