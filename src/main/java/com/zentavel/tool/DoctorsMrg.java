/*
 * Saves DoctorInfo records into the app database named by ParamConfig.DB_NAME. It also reads back
 * the hospital columns from that same table.
 */
package com.zentavel.tool;

import android.content.Context;

import com.comvee.FinalDb;
import com.comvee.db.sqlite.DbModel;
import com.comvee.db.table.TableInfo;
import com.zentavel.model.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

public class DoctorsMrg {
    
    public static void saveList(Context cxt,ArrayList<DoctorInfo> list){
        FinalDb db = FinalDb.create(cxt, ParamConfig.DB_NAME);
        db.saveList(list);
    }
    
    public static List<DbModel> getHospitorList(Context cxt){
        TableInfo table = TableInfo.get(DoctorInfo.class);
        String tableName = table.getTableName();
        // The table name comes from DoctorInfo's table mapping. distinct merges doctors that share
        // the same hid, hName, hRank and addr into one hospital row.
        String sql = String.format("select distinct hid,hName,hRank,addr from %s",tableName);
        FinalDb db = FinalDb.create(cxt, ParamConfig.DB_NAME);
        List<DbModel> list = db.findDbModelListBySQL(sql);
        return list;
    }

}
