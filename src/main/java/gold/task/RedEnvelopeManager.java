/*
 * Holds two cash red-envelope tasks, one for a detail page and one for an end page, which
 * ReadTaskManager's config reply supplies through parseRedEnvelopes. It answers lookups by task
 * type and prefers a ready local task. Only when none is ready does getRedEnvelopeTask fall back
 * to a server task behind an AB switch. markCompleted flags both local tasks as done.
 */
package gold.task;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

import redenvelope.RedEnvelopeTask;
import abtest.AbTestHelper;

import org.json.JSONObject;

/**
 * 红包管理类
 */
public class RedEnvelopeManager {

   public static class SingletonHolder {
      public static final RedEnvelopeManager INSTANCE = new RedEnvelopeManager();

      public static RedEnvelopeManager getInstance() {
         return SingletonHolder.INSTANCE;
      }
   }

   public static RedEnvelopeManager getInstance() {
      return SingletonHolder.getInstance();
   }

   /** 详情页红包 */
   public RedEnvelopeTask detailTask;
   /** 结束页红包 */
   public RedEnvelopeTask endTask;

   /** 红包数据 SP key */
   public String dataKey;

   public RedEnvelopeManager() {
      dataKey = "RedEnvelopes_Data";
   }

   /**
    * Both held tasks are flagged, but only the detail task's type gets a completion timestamp
    * stored through RedEnvelopesTask.
    */
   public void markCompleted() {
      if (endTask != null) {
         endTask.isCompleted = true;
      }
      if (detailTask != null) {
         detailTask.isCompleted = true;
         RedEnvelopesTask.updateCompleteTaskTimeStamp(detailTask.getType(), Util.getServerTimeOrPhoneTime());
      }
   }

   /**
    * 根据任务类型获取任务实体类
    *
    * @param taskType 任务类型
    * @return task
    */
   public GoldTasknd getRedEnvelopeTask(int taskType) {
      // 31 looks up the end task and 30 the detail task. A ready local task ends the lookup: it is
      // returned if valid, otherwise null with no server fallback.
      switch (taskType) {
         case 31:
            if (endTask != null && endTask.isReady()) {
               if (endTask.isValid()) {
                  return endTask;
               }
               return null;
            }
            break;
         case 30:
            if (detailTask != null && detailTask.isReady()) {
               if (detailTask.isValid()) {
                  return detailTask;
               }
               return null;
            }
            break;
      }
      // Reached only when no local task exists or it is not ready. The server task then depends on
      // this AB switch, and like the local ones is offered only while valid.
      if (!AbTestHelper.isEnabled(AbTestHelper.getInstance(), "VIDEO_RED_PKG", 100)) {
         return null;
      }
      GoldTasknd task = PluginRely.getTask(taskType);
      return task != null && task.isValid() ? task : null;
   }

   public void parseRedEnvelopes(JSONObject root) {
      // Each flag is read on its own: 1 builds a fresh task, while any other value or a missing
      // field clears it. Both tasks take the same url field.
      int flag = root.optInt("detailFlag");
      if (flag == 1) {
         detailTask = new RedEnvelopeTask();
         detailTask.setType(-101);
         detailTask.setShowName(root.optString("detailMsg"));
         detailTask.setContent("现金红包");
         detailTask.setInterval(root.optInt("detailInterval"));
         detailTask.setUrl(root.optString("url"));
      } else {
         detailTask = null;
      }

      flag = root.optInt("endFlag");
      if (flag == 1) {
         endTask = new RedEnvelopeTask();
         endTask.setType(-102);
         endTask.setShowName(root.optString("endMsg"));
         endTask.setContent("现金红包");
         endTask.setInterval(root.optInt("endInterval"));
         endTask.setUrl(root.optString("url"));
      } else {
         endTask = null;
      }
   }

   /**
    * Drops both local tasks, so later lookups fall through to the server task.
    */
   public void clearRedEnvelopes() {
      this.endTask = null;
      this.detailTask = null;
   }


}
