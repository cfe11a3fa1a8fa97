/*
 * Records in a local ActiveAndroid table whether a user has praised a given comment, with the flag
 * kept as the string is_praise.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name="PraiseComments2")
public class PraiseComment extends Model {
    @Column(name = "comment_id")
    public String comment_id;
    @Column(name = "praise_id")
    public String praise_id;
    @Column(name = "is_praise")
    public String is_praise;
    @Column(name = "uid")
    public String uid;

    /**
     * True only when one row matches all three ids with is_praise "1"; any null argument returns
     * false without querying.
     */
    public static boolean getIsPraise(String comment_id,String praise_id,String uid){
        if(uid!=null&&comment_id!=null&&praise_id!=null){
            PraiseComment praiseComment = (PraiseComment) new Select().from(PraiseComment.class).where("uid=? and comment_id=? and praise_id=? and is_praise=?",uid,comment_id,praise_id,"1").executeSingle();
            return praiseComment!=null;
        }
        return false;
    }
}
