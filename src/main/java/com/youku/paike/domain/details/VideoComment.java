/*
 * Holds one page of video comments: paging numbers plus a list of comment entries of the nested
 * DatasEntity type. Each entry is a plain record whose setters and getters store and return values
 * unchanged.
 */
package com.youku.paike.domain.details;

import java.util.List;

public class VideoComment {
    /**
     * total : 696////总评论数
     * pl : 20////每页条数
     * pg : 1////当前页码
     * datas:[{"username":"示例用户","user_id":"1000001","poster":"http://avatar.example/2","video_id":"169","create_at":1383291713,"id":"56","content":"很不错"}]
     */

    private String total;
    /**
     * pl and pg are ints while total is a String, so total must be parsed before it is used in any
     * arithmetic with them.
     */
    private int pl;
    private int pg;
    /**
     * username : 示例用户
     * user_id : 1000001
     * poster : http://avatar.example/2
     * video_id : 169
     * create_at : 1383291713
     * id : 56
     * content : 很不错
     */

    private List<DatasEntity> datas;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setPg(int pg) {
        this.pg = pg;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }

    /**
     * Keeps the given list itself; getDatas returns null, not an empty list, until this has been
     * called.
     */
    public void setDatas(List<DatasEntity> datas) {
        this.datas = datas;
    }

    public String getTotal() {
        return total;
    }

    public int getPg() {
        return pg;
    }

    public int getPl() { return pl; }


    public List<DatasEntity> getDatas() {
        return datas;
    }

    /**
     * Static nested type, so entries can be built on their own without a VideoComment.
     */
    public static class DatasEntity {
        private String username;
        private String user_id;
        private String poster;
        private String video_id;
        /**
         * create_at is an int, unlike the string ids, so it holds at most 2147483647; the sample
         * value 1383291713 fits.
         */
        private int create_at;
        private String content;
        /**
         * id, user_id and video_id are strings, so comparing them between comments needs equals
         * rather than ==.
         */
        private String id;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public void setCreate_at(int create_at) {
            this.create_at = create_at;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getPoster() {
            return poster;
        }

        public String getVideo_id() {
            return video_id;
        }

        public int getCreate_at() {
            return create_at;
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }
    }
}
