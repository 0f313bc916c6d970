package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.centresetting.Child;

/**
 * The centre's phone number and the user id it reports under.
 */
public class ChildNetwork extends Child {
    private String centreNum;
    private String userId;

    public String getCentreNum() {
        return centreNum;
    }

    public void setCentreNum(String centreNum) {
        this.centreNum = centreNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
