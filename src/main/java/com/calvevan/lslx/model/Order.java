/*
 * Normalises orders from three differently shaped payloads into one object. Every aliased value is
 * resolved once in the constructor through JsonValues.firstString, which takes the first non-empty
 * key in the order given, so a field's own key wins when present and its aliases fill in
 * otherwise. The two counts fill each other in the same spirit, and the nested tickets become Sku
 * objects. After construction the getters just return the stored fields.
 */
package com.calvevan.lslx.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An order, read from the order list, the order detail or the booking result. These name some
 * values differently (id/orderNo/orderNum, title/actTitle, picUrl/actImage, itemCount/goodsCount,
 * userName/name); each getter reads its own key and falls back to the other names of the same
 * value. Missing strings read as empty, counts as 0, tickets as an empty list.
 */
public class Order {
    String id;
    String orderNo;
    String orderNum;
    String title;
    String actTitle;
    String picUrl;
    String actImage;
    String actId;
    String date;
    String createTime;
    String userName;
    String name;
    String phone;
    String address;
    String payType;
    String payChannel;
    String price;
    String totalPrice;
    String status;
    int itemCount;
    int goodsCount;
    boolean refundUnavailable;
    List<Sku> tickets = new ArrayList<>();

    public Order(JSONObject root) {
        // Each field lists its own key first. With id "", orderNo "A7" and orderNum "B9", id
        // becomes "A7", orderNo "A7" and orderNum "B9".
        id = JsonValues.firstString(root, "id", "orderNo", "orderNum");
        orderNo = JsonValues.firstString(root, "orderNo", "orderNum", "id");
        orderNum = JsonValues.firstString(root, "orderNum", "orderNo", "id");
        // title and actTitle mirror each other: if only actTitle is sent both hold it, and if both
        // are sent each keeps its own value.
        title = JsonValues.firstString(root, "title", "actTitle");
        actTitle = JsonValues.firstString(root, "actTitle", "title");
        picUrl = JsonValues.firstString(root, "picUrl", "actImage");
        actImage = JsonValues.firstString(root, "actImage", "picUrl");
        actId = root.optString("actId");
        date = root.optString("date");
        createTime = root.optString("createTime");
        // userName and name follow the same mirroring, so either getter returns the buyer's name
        // from whichever key was non-empty.
        userName = JsonValues.firstString(root, "userName", "name");
        name = JsonValues.firstString(root, "name", "userName");
        phone = root.optString("phone");
        address = root.optString("address");
        // "1" Alipay, "2" WeChat.
        payType = root.optString("payType");
        payChannel = root.optString("payChannel");
        price = root.optString("price");
        totalPrice = root.optString("totalPrice");
        // "1", "2", "5" unpaid, "3" cancelled, "7" cancelled or expired, "4" paid, "6" refunded.
        status = root.optString("status");
        itemCount = root.optInt("itemCount");
        goodsCount = root.optInt("goodsCount");
        // A zero count is taken as missing and filled from the other: itemCount 0 with goodsCount
        // 3 gives 3 for both.
        if (itemCount == 0) {
            itemCount = goodsCount;
        }
        // This runs after the step above, so when both are 0 they stay 0, and when both are
        // non-zero, say 2 and 5, each keeps its own value.
        if (goodsCount == 0) {
            goodsCount = itemCount;
        }
        refundUnavailable = root.optBoolean("refundUnavailable");
        JSONArray array = root.optJSONArray("tickets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each ticket entry becomes a Sku in array order; a missing or non-array tickets
                // value leaves the list empty.
                tickets.add(new Sku(array.optJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getTitle() {
        return title;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getActImage() {
        return actImage;
    }

    public String getActId() {
        return actId;
    }

    public String getDate() {
        return date;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getStatus() {
        return status;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public boolean isRefundUnavailable() {
        return refundUnavailable;
    }

    public List<Sku> getTickets() {
        // Returns the list itself, so changes by a caller are seen by every other holder of this
        // order.
        return tickets;
    }
}
