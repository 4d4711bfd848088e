package com.quavelix.net.classes;

/**
 * Name, nickName and code start as "", so the getters return null only if a setter was given null.
 * status starts false, meaning not selected.
 */
public class RegisterCountry
{
    /**
     * the name of country
     */
    private String Name = "";

    /**
     * the nickname of the country
     */
    private String nickName = "";

    /**
     * the code of the country
     */
    private String code = "";

    /**
     * true if country is selected
     */
    private boolean status;


    /**
     * @return the name of country.
     */
    public String getName() {
        return Name;
    }
    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * @return the nickname of the country.
     */
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String NickName) {
        this.nickName = NickName;
    }

    /**
     * @return the code of the country.
     */
    public String getCode() {
        return code;
    }
    public void setCode(String Code) {
        this.code = Code;
    }

    /**
     * @param Status :the status for country whether selected or not
     */
    public void setStatus(boolean Status) {
        status = Status;
    }

    /**
     * @return true if country has been selected
     */
    public boolean getStatus() {
        return status;
    }

}
