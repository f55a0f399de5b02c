/*
 * SQLiteOpenHelper for version 1 of the file database. onCreate builds fileInfo with its own
 * autoincrement id, separate from the non-unique fileId. onUpgrade does nothing, so raising the
 * version leaves the schema unchanged.
 */
package com.selsatix.VJcms.UpLoad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileInfoDataBase extends SQLiteOpenHelper       
{  
    private final String TAG="haha";
    public FileInfoDataBase(Context context) {    
         super(context, "fileDatabse.db", null, 1);     
    }  
  
    @Override  
    public void onCreate(SQLiteDatabase db)  
    {  
        db.execSQL("create table fileInfo(id integer primary key autoincrement, fileId integer,fileTitle varchar(40), filePath varchar(40)," +
        		   "fileSize varchar(10),fileStatus varchar(10))");  
    }  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
    {  
    }  

}
