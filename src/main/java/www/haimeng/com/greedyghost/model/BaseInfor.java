/*
 * Holds one unit's record as strings: its ID, full name, code, four information totals, a status,
 * and the time and user of the last update. It inherits the public int id from Entry, so it is
 * Serializable along with it. Each getter returns its field as is, and each setter stores its
 * value with no check, so null or any text passes through unchanged.
 */
package www.haimeng.com.greedyghost.model;

public class BaseInfor extends Entry {

    private String c_id;								// 出生证ID
    private String c_FullName;								// 全称
    private String c_Code;								// 代码
    /**
     * The totals are strings, so any sum or comparison on them needs parsing by the caller, and a
     * null or non-numeric value fails only there.
     */
    private String c_BasicInfoTotal;						// 基础信息合计
    private String c_EnvironmentInfoTotal;					// 供排水_环境信息合计
    private String c_EmageInfoTotal;						// 灾害信息合计
    private String c_OtherEmageInfoTotal;					// 其它类灾害信息合计
    private String c_Status;								// 单位类别：0.直报单位，1.填报单位基础信息，2.填报单位所有信息
    private String c_UpdateTime;							// 更新时间
    private String c_UpdateUserName;                         // 更新人



    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getC_FullName() {
        return c_FullName;
    }

    public void setC_FullName(String c_FullName) {
        this.c_FullName = c_FullName;
    }

    public String getC_Code() {
        return c_Code;
    }

    public void setC_Code(String c_Code) {
        this.c_Code = c_Code;
    }

    public String getC_BasicInfoTotal() {
        return c_BasicInfoTotal;
    }

    public void setC_BasicInfoTotal(String c_BasicInfoTotal) {
        this.c_BasicInfoTotal = c_BasicInfoTotal;
    }

    public String getC_EnvironmentInfoTotal() {
        return c_EnvironmentInfoTotal;
    }

    public void setC_EnvironmentInfoTotal(String c_EnvironmentInfoTotal) {
        this.c_EnvironmentInfoTotal = c_EnvironmentInfoTotal;
    }

    public String getC_EmageInfoTotal() {
        return c_EmageInfoTotal;
    }

    public void setC_EmageInfoTotal(String c_EmageInfoTotal) {
        this.c_EmageInfoTotal = c_EmageInfoTotal;
    }

    public String getC_OtherEmageInfoTotal() {
        return c_OtherEmageInfoTotal;
    }

    public void setC_OtherEmageInfoTotal(String c_OtherEmageInfoTotal) {
        this.c_OtherEmageInfoTotal = c_OtherEmageInfoTotal;
    }

    public String getC_Status() {
        return c_Status;
    }

    public void setC_Status(String c_Status) {
        this.c_Status = c_Status;
    }

    public String getC_UpdateTime() {
        return c_UpdateTime;
    }

    public void setC_UpdateTime(String c_UpdateTime) {
        this.c_UpdateTime = c_UpdateTime;
    }

    public String getC_UpdateUserName() {
        return c_UpdateUserName;
    }

    public void setC_UpdateUserName(String c_UpdateUserName) {
        this.c_UpdateUserName = c_UpdateUserName;
    }
}
