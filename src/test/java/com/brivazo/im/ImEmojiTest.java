package com.brivazo.im;

import static com.brivazo.im.ImTest.layout;
import static com.brivazo.im.ImTest.login;
import static com.brivazo.im.ImTest.newUser;
import static com.brivazo.im.ImTest.openChat;
import static com.brivazo.im.ImTest.row;
import static com.brivazo.im.ImTest.sent;
import static com.brivazo.im.ImTest.switchTo;
import static com.brivazo.im.ImTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.im.libs.emoji.model.EmojiItem;
import com.brivazo.im.ui.activity.MessageActivity;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.Base.KNUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppBackend;
import stubserver.StubServers;

/**
 * The IM's emoji through its own classes. It runs in a JVM of its own (pom.xml, surefire execution
 * "emoji"): the IM copies its emoji packs to the app's files at its first start and fixes their paths
 * when its emoji classes load, once a process, while Robolectric gives each test a new files folder.
 */
@RunWith(AppTestRunner.class)
public class ImEmojiTest {
    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        KNUserManager.getInstance(RuntimeEnvironment.getApplication()).logoutComplete();
    }

    @Test
    public void emojiInTextAndStickerAreSentAndShown() throws Exception {
        AppBackend.User a = newUser("阿未");
        AppBackend.User b = newUser("阿申");
        login(a);
        MessageActivity chat = openChat(b);
        chat.findViewById(R.id.show_emo_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View emoji = chat.findViewById(R.id.emo_gridview);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        ViewPager pager = emoji.findViewById(R.id.emoji_viewPager);

        // An emoji of the first tab goes into the text, shown as a picture.
        EditText edit = chat.findViewById(R.id.message_text);
        edit.setText("你好");
        layout(chat.getWindow().getDecorView());
        layout(chat.getWindow().getDecorView());
        GridView page = (GridView) pager.getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertEquals("你好[微笑]", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("text sent", () -> sent(a, b).size() == 1);

        // A picture sticker of the second tab is sent at once.
        chat.findViewById(R.id.show_emo_btn).performClick();
        pager.setCurrentItem(1);
        layout(chat.getWindow().getDecorView());
        layout(chat.getWindow().getDecorView());
        GridView stickers = page(pager, 1);
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        waitFor("sticker sent", () -> sent(a, b).size() == 2);
        assertEquals("你好[微笑]", new String(sent(a, b).get(0).getValue(), "UTF-8"));
        assertEquals(5, (int) sent(a, b).get(1).getKey());
        assertEquals("{\"emotionGroup\":2, \"emotionTag\":\"[贴图1]\"}", new String(sent(a, b).get(1).getValue(), "UTF-8"));

        // A GIF sticker of the third tab, read from the copy of the packs in the app's files.
        chat.findViewById(R.id.show_emo_btn).performClick();
        pager.setCurrentItem(2);
        layout(chat.getWindow().getDecorView());
        GridView gifs = page(pager, 2);
        gifs.performItemClick(gifs.getChildAt(0), 0, 0);
        waitFor("gif sent", () -> sent(a, b).size() == 3);
        assertEquals("{\"emotionGroup\":3, \"emotionTag\":\"[动图1]\"}", new String(sent(a, b).get(2).getValue(), "UTF-8"));

        // The other user's list shows the emoji as a picture in the text, and the stickers.
        switchTo(b, 3);
        MessageActivity other = openChat(a);
        ListView list = other.findViewById(R.id.message_list);
        waitFor("both shown", () -> row(list, R.id.message_content, "你好[微笑]") != null
                && list.findViewById(R.id.message_emotion_image) != null);
        TextView text = row(list, R.id.message_content, "你好[微笑]").findViewById(R.id.message_content);
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        assertTrue(((ImageView) list.findViewById(R.id.message_emotion_image)).getDrawable() != null);
        waitFor("gif shown", () -> list.findViewById(R.id.message_emotion_gif) != null
                && ((ImageView) list.findViewById(R.id.message_emotion_gif)).getDrawable() != null);
        assertEquals(View.GONE, list.findViewById(R.id.message_emotion_gif_text).getVisibility());
    }

    /** The emoji panel's page of that kind (1: picture stickers, 2: GIF stickers). */
    private static GridView page(ViewPager pager, int type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i);
            if (((EmojiItem) g.getAdapter().getItem(0)).type == type) {
                return g;
            }
        }
        return null;
    }
}
