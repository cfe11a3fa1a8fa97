/*
 * Mirrors MessageMyFans for the other direction, but with f-prefixed keys (fuid, fusername,
 * ficon), so the two cannot share one model. Each getter returns its field unchanged, and
 * FiconBean exposes only the small picture.
 */
package com.app.pinealgland.data.entity;

import java.util.List;

/**
 * data of follow/myFollow: the users the given uid follows.
 */
public class MessageMyFollow {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String fuid;
        private String fusername;
        private FiconBean ficon;

        public String getFuid() {
            return fuid;
        }

        public String getFusername() {
            return fusername;
        }

        public FiconBean getFicon() {
            return ficon;
        }

        public static class FiconBean {

            private String small;

            public String getSmall() {
                return small;
            }
        }
    }
}
