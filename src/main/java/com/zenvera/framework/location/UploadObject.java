package com.zenvera.framework.location;

/**
 * One track point as Gson writes it into the transferPointInfo list. Gson leaves out null fields
 * by default, so phone, account, tranmanifestid and adCode are omitted when unset.
 * Unset latitude and longitude are written as 0.
 */
public class UploadObject {

    // 纬度
    private double latitude;
    // 经度
    private double longitude;
    // 司机用户id
    private String driveruserid;
    // 司机手机号
    private String drivertel;
    // 手机号
    private String phone;
    // 账号
    private String account;
    // 时间戳
    private long timeDate;
    //停止点
    private String overPoint;
    private  String tranmanifestid;
    private String adCode;
    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getTranmanifestid() {
        return tranmanifestid;
    }

    public void setTranmanifestid(String tranmanifestid) {
        this.tranmanifestid = tranmanifestid;
    }

    public long getTimeDate() {
        return timeDate;
    }

    /**
     * Milliseconds since the epoch, taken from Date.getTime().
     */
    public void setTimeDate(long timeDate) {
        this.timeDate = timeDate;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDriveruserid() {
        return driveruserid;
    }

    public void setDriveruserid(String driveruserid) {
        this.driveruserid = driveruserid;
    }



    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getOverPoint() {
        return overPoint;
    }

    public void setOverPoint(String overPoint) {
        this.overPoint = overPoint;
    }

    public String getDrivertel() {
        return drivertel;
    }

    public void setDrivertel(String drivertel) {
        this.drivertel = drivertel;
    }
}
