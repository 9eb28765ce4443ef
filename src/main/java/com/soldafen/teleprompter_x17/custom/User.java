/*
 * Holds the current account's fields in one process-wide instance that every caller reads and
 * writes through getInstance. Callers set the fields one at a time. logout clears all of them at
 * once, which returns the instance to the guest state.
 */
package com.soldafen.teleprompter_x17.custom;

/**
 * The signed-in user (email null means guest); one shared instance, stored in preferences as a
 * copy.
 */
public class User {

    /**
     * Created when the class loads, so getInstance never returns null; its fields start null,
     * which is the guest state.
     */
    private static final User INSTANCE = new User();

    private String email;
    private String nickName;
    private String basePath;
    private String pwd;
    private String birthday;   // yyyy-MM-dd
    private String gender;

    public static User getInstance() {
        return INSTANCE;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Forgets every field of the shared user.
     */
    public void logout() {
        email = null;
        nickName = null;
        basePath = null;
        pwd = null;
        birthday = null;
        gender = null;
    }

    @Override
    public String toString() {
        // pwd is left out of the string, so logging a User does not print the password.
        return "User{" +
                "email='" + email + '\'' +
                ", nickName='" + nickName + '\'' +
                ", basePath='" + basePath + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }
}
