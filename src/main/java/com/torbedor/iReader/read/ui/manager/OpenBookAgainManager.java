/*
 * Removes downloaded book folders that are not on the bookshelf, with at most one deletion attempt
 * a day. A process-wide singleton keeps three flags: checked records that checkBookSizeAsync ran
 * in this process, while sizeComputed and deleteAttempted are restored from day stamps in SPHelper
 * and set again as work happens. checkBookSizeAsync must run first; it measures the directory on a
 * background task and, when the size is within 200 MB, marks today's deletion as already
 * attempted. tryDeleteBooks starts delete only when all three gates pass, and delete collects
 * off-shelf folder names from memory or the database before deleting each through BookModel.
 */
package com.torbedor.iReader.read.ui.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import history.ReadHistoryDb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OpenBookAgainManager
{
    /**
     * Set once per process by checkBookSizeAsync; tryDeleteBooks refuses to run until it is true.
     */
    private volatile boolean checked;
    private volatile boolean deleteAttempted;

    private volatile boolean sizeComputed;

    /**
     * Directory size in MB, written by the background size task and read by isOverSize.
     */
    private float bookDirSize = 0;
    private String bookDir;

    // size limit of the book directory, in MB
    private static final float SIZE_THRESHOLD = 200;

    private static final String KEY_DATE_COMPUTE_SIZE = "city_open_book_compute_size_date";
    private static final String KEY_DATE_BOOK_DELETE = "city_open_book_delete_date";


    /**
     * Created eagerly at class load, so the constructor's preference reads run on whichever thread
     * first touches the class.
     */
    private static OpenBookAgainManager instance = new OpenBookAgainManager();

    private OpenBookAgainManager()
    {
        bookDir = PATH.getBookDir() + "zyepub";
        loadSizeFlag();
        loadDeleteFlag();
        if(PluginRely.isDebuggable()){
            LOG.I("OpenBookAgain","今天已经检查过大小吗="+isSizeComputed());
            LOG.I("OpenBookAgain","今天已经尝试过删除吗="+isDeleteAttempted());
        }
    }

    private void delete()
    {
        List<String> deleteIds = null;
        long start = System.currentTimeMillis();
        // The source of shelf ids is chosen when delete runs on the worker thread, not when it was
        // scheduled.
        boolean isLoaded = isShelfLoaded();
        if (!isLoaded)
        {
            if(PluginRely.isDebuggable()){
                LOG.I("OpenBookAgain","ByQuery");
            }
            deleteIds = getUnshelvedBooksByQuery();
        } else
        {
            if(PluginRely.isDebuggable()){
                LOG.I("OpenBookAgain","ByMemory");
            }
            deleteIds = getUnshelvedBooksByMemory();
        }
        deleteBooksByIds(deleteIds);
        if(PluginRely.isDebuggable()){
            if(deleteIds!=null&&deleteIds.size()>0){
                LOG.I("OpenBookAgain","delete time="+(System.currentTimeMillis()-start));
            }else{
                LOG.I("OpenBookAgain","没有需要删除的");
            }

        }
    }

    private boolean isShelfLoaded(){
        boolean isLoaded = false;
        if(BookshelfSyncManager.getInstance().isDataReady()){
            isLoaded = true;
        }
        return isLoaded;
    }

    //delete books of ids
    private void deleteBooksByIds(List<String> deleteIds)
    {
        if (deleteIds != null && deleteIds.size() > 0)
        {
            for (String id : deleteIds)
            {
                // Each folder name is the key into read history; the record, null when none
                // exists, is handed to BookModel.deleteBook either way.
                ReadHistoryModel model = ReadHistoryDb.getInstance().queryReadHistory("" + id);
                if(PluginRely.isDebuggable()&&model!=null){
                    LOG.I("OpenBookAgain","删除的书的书籍信息="+model);
                }
                BookModel.deleteBook(model);
            }
        }
    }

    private File[] listBookFiles(){
        File file = new File(bookDir);
        // listFiles returns null when the directory is missing or unreadable, and that null is
        // passed on to callers.
        File[] files = file.listFiles();
        if(PluginRely.isDebuggable()){
            LOG.I("OpenBookAgain","文件夹书籍="+Arrays.toString(files));
        }
        return files;
    }

    public static OpenBookAgainManager getInstance()
    {
        return instance;
    }

    private synchronized boolean isSizeComputed()
    {
        return sizeComputed;
    }

    private synchronized boolean isDeleteAttempted()
    {
        return deleteAttempted;
    }

    private void loadDeleteFlag()
    {
        long date = SPHelper.getInstance().getLong(KEY_DATE_BOOK_DELETE, 0);
        // A stamp of 0 or from an earlier day leaves the flag false, so the work is allowed again
        // on a new day.
        if (Util.isToday(date))
        {
            setDeleteAttempted();
        }
    }

    private void loadSizeFlag()
    {
        long date = SPHelper.getInstance().getLong(KEY_DATE_COMPUTE_SIZE, 0);
        if (Util.isToday(date))
        {
            setSizeComputed();
        }
    }

    private boolean isOverSize()
    {
        return bookDirSize > SIZE_THRESHOLD;
    }

    private void markSizeComputed()
    {
        if(PluginRely.isDebuggable()){
            LOG.I("OpenBookAgain","将今天已经检查大小设置成true");
        }
        setSizeComputed();
        // Flags are only ever set to true; a new day is noticed only when a later process reloads
        // these stamps.
        SPHelper.getInstance().setLong(KEY_DATE_COMPUTE_SIZE, PluginRely.getServerTimeOrPhoneTime());
    }

    private void markDeleteAttempted()
    {
        if(PluginRely.isDebuggable()){
            LOG.I("OpenBookAgain","将今天已经尝试删除设置成true");
        }
        setDeleteAttempted();
        SPHelper.getInstance().setLong(KEY_DATE_BOOK_DELETE, PluginRely.getServerTimeOrPhoneTime());
    }


    private synchronized void setSizeComputed()
    {
        this.sizeComputed = true;
    }

    private synchronized void setDeleteAttempted()
    {
        this.deleteAttempted = true;
    }

    public void checkBookSizeAsync()
    {
        if(checked){
            return;
        }
        // Set before the size check, so repeat calls return at once whether today's size is
        // already known or the task is still running.
        this.checked = true;
        if (!isSizeComputed())
        {
            TaskDispatcher.execute(new Runnable()
            {
                @Override public void run()
                {
                    long start = System.currentTimeMillis();
                    // Bytes to MB: for example 262,144,000 bytes is 250 MB, above the 200 MB
                    // limit, so deletion stays allowed.
                    bookDirSize =  FILE.getDirSize(new File(bookDir)) / 1024f / 1024f;
                    if(!isOverSize()){
                        if(PluginRely.isDebuggable()){
                            LOG.I("OpenBookAgain","今天检查没超过，那也不用尝试删除了");
                        }
                        // Marking deletion before markSizeComputed means that by the time the size
                        // reads as computed, an under-limit result has already blocked deletion.
                        markDeleteAttempted();
                    }
                    if(PluginRely.isDebuggable()){
                        LOG.I("OpenBookAgain","计算到size="+bookDirSize+"Mb");
                        LOG.I("OpenBookAgain","check size time="+(System.currentTimeMillis()-start));
                        LOG.I("OpenBookAgain","是否超过大小isOverSize="+isOverSize());
                    }
                    markSizeComputed();
                }
            });
        }
    }


    public void tryDeleteBooks()
    {
        if (isDeleteAttempted())
        {
            if(PluginRely.isDebuggable()){
                LOG.I("OpenBookAgain","拦截，今日已经进行过尝试删除");
            }
            return;
        }
        if(!checked){
            if(PluginRely.isDebuggable()){
                LOG.I("OpenBookAgain","拦截，还未进主页不开启删除");
            }
            return;
        }
        if (!isSizeComputed())
        {
            if(PluginRely.isDebuggable()){
                LOG.I("OpenBookAgain","拦截，还未计算过size不开启删除");
            }
            return;
        }

        // Marked before the task is queued, so calls made before the deletion finishes are turned
        // away.
        markDeleteAttempted();

        // Both branches queue the same task; delete checks the shelf state itself when it runs.
        if (!isShelfLoaded())
        {
            TaskDispatcher.execute(() -> {
                delete();
            });
        } else
        {
            TaskDispatcher.execute(() -> {
                delete();            });
        }
    }

   /**
    * Skips the checked and size gates and runs delete on the calling thread, still limited to once
    * a day through the shared flag.
    */
   public void forceDeleteBooks(){
       if (!isDeleteAttempted())
       {
           markDeleteAttempted();
           delete();
       }
   }



    public List<String> getUnshelvedBooksByMemory(){
        File[] files = listBookFiles();
        List<String> orphanFileNames = BookshelfSyncManager.getInstance().getOrphanFileNames(files);
        if(PluginRely.isDebuggable()){
            LOG.I("OpenBookAgain","不在书架上的id=" + Arrays.toString(orphanFileNames.toArray()));
        }
        return orphanFileNames;
    }



    public List<String> getUnshelvedBooksByQuery(){
        List<String> deleteIds = null;
        File[] files = listBookFiles();
        // Folder names are compared as strings with shelf ids: folders 123 and 456 with shelf ids
        // [123] give [456]; a missing or empty directory returns null instead of a list.
        ArrayList<Integer> ids = DBAdapter.getInstance().queryALLShelfBookId();
        if( files!= null && files.length != 0){
            deleteIds = new ArrayList<>();
            String id = null;
            for (File file : files)
            {
                if (file != null)
                {
                    id = file.getName();
                    if (!TextUtils.isEmpty(id) && ids != null)
                    {
                        for (Integer deleteId :ids )
                        {
                            // A match blanks id so the emptiness check below skips the folder;
                            // names that are already empty are skipped the same way.
                            if(TextUtils.equals(deleteId+"",id)){
                                id = "";
                                break;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(id))
                    {
                        deleteIds.add(id);
                    }
                }
            }
            if(PluginRely.isDebuggable()){
                LOG.I("OpenBookAgain","不在书架上的id=" + Arrays.toString(deleteIds.toArray()));
            }
        }
        return deleteIds;
    }
}
