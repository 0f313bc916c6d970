/*
 * A plain mutable holder whose four fields are written to and read from a Parcel in one fixed
 * order: type, num, name, checked. The Parcel constructor and writeToParcel must stay in step,
 * because adding or reordering a field in one without the other shifts every later read. CREATOR
 * is the static field Android looks up to rebuild single instances and arrays.
 */
package com.peldato.ws1n.databases;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home appliance on the host: its type, its number within that type, its name and whether it
 * is on. Parcelable so that the list can be handed to the linkage screens.
 */
public class HomeAppInfo implements Parcelable {
    private int type;
    private int num;
    private String name;
    private boolean checked;

    public HomeAppInfo() {
    }

    protected HomeAppInfo(Parcel in) {
        type = in.readInt();
        num = in.readInt();
        name = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        checked = in.readByte() != 0;
    }

    public static final Creator<HomeAppInfo> CREATOR = new Creator<HomeAppInfo>() {
        @Override
        public HomeAppInfo createFromParcel(Parcel in) {
            return new HomeAppInfo(in);
        }

        @Override
        public HomeAppInfo[] newArray(int size) {
            return new HomeAppInfo[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(num);
        dest.writeString(name);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
