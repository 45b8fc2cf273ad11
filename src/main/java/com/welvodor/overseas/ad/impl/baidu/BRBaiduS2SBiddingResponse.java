/*
 * Carries a Baidu server-side bidding response as plain fields with getters and setters: a bid id,
 * request id, int status and an array of Bid entries, each with adid, adm, lurl, nurl and an int
 * price.
 */
package com.welvodor.overseas.ad.impl.baidu;

/**
 * 百度服务端回传数据
 */
public class BRBaiduS2SBiddingResponse {
    private String bidid;
    /**
     * getBids returns this same array, so changes by a caller show here; it stays null until
     * setBids is called.
     */
    private Bid[] bids;
    private String reqid;
    private int status;

    public String getBidid() {
        return bidid;
    }

    public Bid[] getBids() {
        return bids;
    }

    public String getReqid() {
        return reqid;
    }

    public int getStatus() {
        return status;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public void setBids(Bid[] bids) {
        this.bids = bids;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Not static, so each Bid is tied to an enclosing response and must be created as response.new
     * Bid().
     */
    public class Bid {
        private String adid;
        private String adm;
        private String lurl;
        private String nurl;
        private int price;

        public String getAdid() {
            return adid;
        }

        public String getAdm() {
            return adm;
        }

        public String getLurl() {
            return lurl;
        }

        public String getNurl() {
            return nurl;
        }

        public int getPrice() {
            return price;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public void setAdm(String adm) {
            this.adm = adm;
        }

        public void setLurl(String lurl) {
            this.lurl = lurl;
        }

        public void setNurl(String nurl) {
            this.nurl = nurl;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }
}
