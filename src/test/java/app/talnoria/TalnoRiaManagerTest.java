/*
 * Calls the private parseCommentResponse by reflection, passing requested chapters 1, 2 and 3 and
 * a JSON answer that holds entries for chapters 1 and 3 only. Chapter 3's total of 4 and its first
 * comment's content "good" must be stored. Chapter 2 is absent from the answer, so it must get no
 * comment entry at all.
 */
package app.talnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The chapter comment counts the backend answers are kept per chapter id. */
@RunWith(RobolectricTestRunner.class)
public class TalnoRiaManagerTest {

    @Test
    public void aChapterMissingFromTheAnswerIsSkipped() throws Exception {
        TalnoRiaManager manager = new TalnoRiaManager("12");
        Method parse = TalnoRiaManager.class.getDeclaredMethod("parseCommentResponse", List.class, String.class);
        parse.setAccessible(true);
        parse.invoke(manager, List.of(1, 2, 3), "{\"code\":0,\"body\":{\"chapters\":{"
                + "\"1\":{\"total\":0,\"data\":[]},"
                + "\"3\":{\"total\":4,\"data\":[{\"topicId\":7,\"content\":\"good\",\"userInfo\":{\"nick\":\"ann\"}}]}}}}");
        assertEquals(4, manager.chapterCommentCounts.get(3));
        assertEquals("good", manager.getFirstComment(3).content);
        assertNull(manager.chapterComments.get(2));
    }
}
