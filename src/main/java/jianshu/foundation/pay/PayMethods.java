package jianshu.foundation.pay;

public class PayMethods {

    public enum PayMethod {
        ALI_PAY, WX_WALLET, JIAN_SHU_BALANCE, JIAN_SHU_SHELL
    }
}
