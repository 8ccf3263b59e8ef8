/*
 * Holds one referred friend's name, phone and email as strings, each set and read through a plain
 * setter and getter with no checks.
 */
package app.model;

/**
 * A friend the customer referred.
 */
public class ReferralItem {
    private String name;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
