/*
 * Holds a country's name, nickname, code and a status flag.
 */
package com.quavelix.net.modal;

public class RegisterCountry {

    /**
     * Starts as an empty string, like nickName and code, so the getters return non-null until a
     * setter passes null.
     */
    private String Name = "";

    private String nickName = "";

    private String code = "";

    /**
     * False until setStatus is called.
     */
    private boolean status;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String NickName) {
        this.nickName = NickName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String Code) {
        code = Code;
    }

    public void setStatus(boolean Status) {
        status = Status;
    }

    public boolean getStatus() {
        return status;
    }
}
