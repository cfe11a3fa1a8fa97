/*
 * ActiveAndroid table of picture URLs in several sizes, one row per uid, with lookups by uid.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Pics")
public class Pic extends Model{

    @Column(name="uid")
    public String uid;
    @Column(name="big")
    public String big;

    @Column(name = "size_110")
    public String size_110;
    @Column(name = "size_240")
    public String size_240;
    @Column(name = "size_58")
    public String size_58;
    @Column(name = "size_70")
    public String size_70;
    @Column(name = "normal")
    public String normal;
    @Column(name = "small")
    public String small;
    @Column(name = "local")
    public String local;

    public static  List<Pic> getAll() {
        List<Pic> all = new Select().from(Pic.class).execute();
        return all;
    }

    /**
     * A null uid gives a new unsaved Pic with every field null, while a non-null uid with no
     * stored row gives null, so callers must handle both cases.
     */
    public static Pic getPicFromUid(String uid){
        Pic pic;
        if(uid!=null){
            pic = new Select().from(Pic.class).where("uid = ?",uid).executeSingle();
        }else{
            pic = new Pic();
        }
        return pic;
    }

    public static void updatePicByUid(){

    }
}
