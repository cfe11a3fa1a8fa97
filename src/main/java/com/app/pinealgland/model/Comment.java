/*
 * An ActiveAndroid table of comments, each keyed by its own string _id column, which is separate
 * from the numeric id that Model supplies.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * 评论类
 */
@Table(name = "Comments")
public class Comment extends Model{

    @Column(name = "_id")
    public String _id;

    @Column(name = "addTime")
    public String addTime;

    @Column(name = "content")
    public String content;

    @Column(name = "time")
    public String time;

    @Column(name = "userInfo")
    public User userInfo ;

    public Comment() {
        super();
    }

    /**
     * Returns the first row whose _id matches, or null when there is none.
     */
    public static Comment getCommentById(String _id){
        return new Select().from(Comment.class).where("_id = ?", _id).executeSingle();
    }

}
