/*
 * Mutable bean for one push message payload. Every field is a String: most sit behind getter and
 * setter pairs, and the four public fields userName, money, msg and flag have no accessors. The
 * Javadoc sample shows typical values, such as type evaluate, result fail and model order. Wait
 * times and counts arrive as text, so callers must parse them before doing arithmetic.
 */
package com.pelrevio.superior.bean;

public class PushPayLoad {

    /**
     * type : evaluate
     * totalOrderWT : 270
     * orderWT : 180
     * result : fail
     * model:order
     * orderCount = 5
     * id = 1
     */

    private String type;//消息报类型
    /**
     * Wait times are kept as text, for example "270" in the sample.
     */
    private String totalOrderWT;//用户当前订单等待时间
    private String orderWT;//用户当前点的某家店铺等待时间
    /**
     * Count kept as text, for example "5" in the sample.
     */
    private String orderCount;
    private String result;

    public String getOrderWT() {
        return orderWT;
    }

    public void setOrderWT(String orderWT) {
        this.orderWT = orderWT;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTotalOrderWT() {
        return totalOrderWT;
    }

    public void setTotalOrderWT(String totalOrderWT) {
        this.totalOrderWT = totalOrderWT;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Declared after the accessors that use it, which Java permits for fields.
     */
    private String id;//消息报类型分的具体id
    private String shipReward;
    private String selfOrderWT;
    private String deliveryTime;
    private String initiatorStore;//发布的店铺名称信息
    /**
     * Holds a model name such as order; Constants defines values of this form under the
     * Getui_model_ prefix.
     */
    private String model; //精细化的区分界面的刷新信息

    /**
     * 接收 templatetpe 的参数定义出来的类型设置的表现形式
     */
    private String templateType;
    /**
     * 微信公众号界面的上传的各种参数的类型和状态
     */
    private String optype;
    /**
     * The accessors follow the underscore name as getOp_flag and setOp_flag, so renaming the field
     * alone leaves them as they are.
     */
    private String op_flag;

    public String getShipReward() {
        return shipReward;
    }

    public void setShipReward(String shipReward) {
        this.shipReward = shipReward;
    }

    public String getSelfOrderWT() {
        return selfOrderWT;
    }

    public void setSelfOrderWT(String selfOrderWT) {
        this.selfOrderWT = selfOrderWT;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getInitiatorStore() {
        return initiatorStore;
    }

    public void setInitiatorStore(String initiatorStore) {
        this.initiatorStore = initiatorStore;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    public String getOp_flag() {
        return op_flag;
    }

    public void setOp_flag(String op_flag) {
        this.op_flag = op_flag;
    }

    /**
     * Read and written directly, since these fields have no accessors.
     */
    public String userName;
    public String money;
    public String msg;
    public String flag;




}
