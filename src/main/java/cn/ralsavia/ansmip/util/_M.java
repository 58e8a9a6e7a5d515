/*
 * Plain holder for one parsed server reply: an event type, a status code, a message, a params
 * object and two arrays. Each field is filled through its setter and read back through its getter.
 */
package cn.ralsavia.ansmip.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端返回消息，由_F.createResponseJsonObj(String)解析而来
 */
public class _M {
    /** 事件来源*/
    private String eventType;
    /** 状态 1->成功 0->失败 -1->解析失败*/
    private int status;
    /** 返回消息*/
    private String msg;
    /** 返回参数*/
    private JSONObject params;
    /** 返回数据集*/
    private JSONArray values;
    /** 扩展对象*/
    private JSONArray extObjs;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * A new instance reports 0 until setStatus is called, and 0 reads the same as the failure
     * code.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public JSONArray getValues() {
        return values;
    }

    public void setValues(JSONArray values) {
        this.values = values;
    }

    public void setExtObjs(JSONArray extObjs) {
        this.extObjs = extObjs;
    }
}
