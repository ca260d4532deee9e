/*
 * Carries a user ID and an account, and the account can be set only through setAccount; unlike the
 * other beans, it has no appType field.
 */
package cn.quarovia.nativelibs.bean;

public class EquipmentQuery {

    /**
     * 账号
     */
    private String userID;

    private String account;

    public EquipmentQuery() {
    }

    public EquipmentQuery(String userID) {
        this.userID = userID;
    }

    public void setAccount(String account) {
        this.account = account;
    }



}
