/*
 * Holds two caller-supplied arrays of number strings, `tels` and `gsms`. Indexed reads return
 * null, and indexed writes do nothing, when the array is unset or the index is out of range.
 */
package com.peldato.ws1n.centresetting.ctd;

import com.peldato.ws1n.centresetting.Child;

public class ChildNumber extends Child {
    private String[] tels;
    private String[] gsms;

    /**
     * The array itself is kept, so `setTel` writes into the caller's array.
     */
    public void setTels(String[] tels) {
        this.tels = tels;
    }

    public void setGsms(String[] gsms) {
        this.gsms = gsms;
    }

    public void setTel(int index, String tel) {
        if ((tels != null) && (index >= 0) && (index < tels.length)) {
            tels[index] = tel;
        }
    }

    public void setGsm(int index, String gsm) {
        if ((gsms != null) && (index >= 0) && (index < gsms.length)) {
            gsms[index] = gsm;
        }
    }

    public String getTel(int index) {
        if ((tels != null) && (index >= 0) && (index < tels.length)) {
            return tels[index];
        } else {
            return null;
        }
    }

    public String getGsm(int index) {
        if ((gsms != null) && (index >= 0) && (index < gsms.length)) {
            return gsms[index];
        } else {
            return null;
        }
    }
}
