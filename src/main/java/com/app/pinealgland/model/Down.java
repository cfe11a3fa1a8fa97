/*
 * An ActiveAndroid table that tracks station downloads locally, with rows found by station_id, the
 * isDown flag stored as a string and path holding the saved location. Static helpers test for,
 * list, mark, look up and remove rows.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "StationDown")
public class Down extends Model {

    @Column(name = "station_id")
    public String station_id;

    @Column(name = "isDown")
    public String isDown;

    @Column(name = "playNum")
    public String playNum;

    @Column(name = "username")
    public String username;

    @Column(name = "url")
    public String url;

    @Column(name = "type")
    public String type;

    @Column(name = "total")
    public String total;

    @Column(name = "lockPic")
    public String lockPic;

    @Column(name = "topic")
    public String topic;

    @Column(name = "path")
    public String path;

    public static boolean getDownInfo(String station_id) {
        Down down = new Select().from(Down.class).where("station_id = ?", station_id).executeSingle();
        if (down != null)
            return true;
        else
            return false;
    }

    public static List<Down> getDownByIsDown(String isDown) {
        return new Select().from(Down.class).where("isDown = ?", isDown).execute();
    }

    public static void updateIsDown(String station_id, String isDown, String path) {
        // The isDown argument only selects the row, and the stored flag is then set to the literal
        // "true". A row matching both values must exist, because temp is used without a null
        // check.
        Down temp = new Select().from(Down.class).where("isDown = ? and station_id = ?", isDown, station_id).executeSingle();
        temp.isDown = "true";
        temp.path = path;
        temp.save();
    }

    /**
     * Returns null both when no row exists and when the row has no path yet.
     */
    public static String queryPath(String station_id) {
        Down down = new Select().from(Down.class).where("station_id = ?", station_id).executeSingle();
        if (down != null)
            return down.path;
        else
            return null;
    }

    public static void removew(String station_id) {
        // Requires an existing row for station_id, and only the first match is deleted.
        Down down = new Select().from(Down.class).where("station_id = ?", station_id).executeSingle();
        down.delete();
    }
}
