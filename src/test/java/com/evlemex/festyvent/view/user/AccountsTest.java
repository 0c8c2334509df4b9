/*
 * Exercises accounts in the plain app: sign-in, sign-out, account creation, social sign-in with an
 * e-mail prompt, editing the name, and a restart that reads the stored token. It then checks the
 * input rules of the sign-in and create screens and the terms gate. The signed-in state is the
 * sticky ServerUser on the event bus, which is null after sign-out; toasts are read from
 * Robolectric's shadow or from the texts on screen.
 */
package com.evlemex.festyvent.view.user;

import android.content.Intent;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.net.CacheManager;
import com.evlemex.festyvent.tools.net.ConnectionManager;
import com.evlemex.festyvent.view.individualViews.SingleInputDialog;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.evlemex.festyvent.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts, from the plain app's start. */
public class AccountsTest extends AppStartTest {

    private void waitForToast(String text) throws InterruptedException {
        waitForText(text);
    }

    private void menu(int id) {
        // The phone matches menu items by resource entry name, so the id is first turned into its
        // name.
        phone.menu(phone.app().getResources().getResourceEntryName(id));
    }

    private ServerUser user() {
        return EventBus.getDefault().getStickyEvent(ServerUser.class);
    }

    @Test
    public void signInEditRestartLogOutCreateAndFacebook() throws Exception {
        phone.launch();
        waitForText("Riverside Festival");
        menu(R.id.menu_login);
        phone.tap("terms_conditions");
        // The terms link opens a screen that is given the terms address in its url_link extra.
        assertEquals("http://events-app.example/terms", screen().getIntent().getStringExtra("url_link"));
        phone.back();
        phone.tap("login_text_forgotten_password_link");
        assertTrue(screen() instanceof WebViewActivity);
        phone.back();

        // terms first, then the sign-in screen; a wrong password is refused
        phone.tap("button_member_signin").tap("button1");
        assertTrue(screen() instanceof SigninUserActivity);
        phone.type("editTextEmail", "ann@example.com").type("editTextPass", "wrong").tap("button_submit");
        // A refused password shows a toast and leaves the sign-in screen in place.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(screen() instanceof SigninUserActivity);
        phone.type("editTextPass", "password1").tap("button_submit");
        waitUntil(() -> user() != null && screen() instanceof RootViewActivity);
        assertEquals("Ann", user().getUsername());

        // log out, then create an account: a taken e-mail is refused
        menu(R.id.menu_login);
        waitUntil(() -> user() == null);
        menu(R.id.menu_login);
        phone.tap("button_create");
        phone.type("editTextEmail", "bob@example.com").type("editTextPass", "secret123").type("editTextPassRepeat", "secret123")
                .type("editUserName", "Carol").tap("button_submit");
        // Only the e-mail is retyped; the other fields keep their values, and a free address
        // creates the account and signs in.
        waitForToast(phone.app().getString(R.string.user_exists));
        phone.type("editTextEmail", "carol@example.com").tap("button_submit");
        waitUntil(() -> user() != null);
        assertEquals("carol@example.com", user().getEmailAddress());

        // Facebook: the server asks for an e-mail
        menu(R.id.menu_login);
        waitUntil(() -> user() == null);
        menu(R.id.menu_login);
        phone.tap("button_facebook");
        // The social sign-in ends with the server asking for an e-mail, which the single input
        // dialog collects.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SingleInputDialog);
        phone.type("dialog_single_input_et", "dan@example.com").tap("dialog_single_input_btn_done");
        waitUntil(() -> user() != null && screen() instanceof RootViewActivity);
        assertEquals("dan@example.com", user().getEmailAddress());

        // edit the name
        menu(R.id.menu_edit_account);
        phone.type("editUserName", "Dan Smith").tap("button_submit");
        waitUntil(() -> screen() instanceof RootViewActivity);

        // a new start reads the stored token and is signed in: the server keeps the new name
        ConnectionManager restarted = new ConnectionManager(phone.app());
        EventBus.getDefault().unregister(new CacheManager(phone.app(), restarted));
        assertEquals("Dan Smith", restarted.callServer("user", "GET", null, false, ServerUser.class, null).getUsername());
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInAndCreateAccountInputChecks() throws Exception {
        phone.start(new Intent(phone.app(), SigninUserActivity.class));
        // Each bad field is refused with its toast on the screen itself, and no dialog has shown
        // by the end.
        phone.type("editTextEmail", "a@b").type("editTextPass", "password1").tap("button_submit");
        assertEquals(phone.app().getString(R.string.email_invalid), toast());
        phone.type("editTextEmail", "ann@example.com").type("editTextPass", "pw").tap("button_submit");
        assertEquals(phone.app().getString(R.string.password_too_short), toast());
        assertNull(ShadowDialog.getLatestDialog());

        phone.start(new Intent(phone.app(), CreateUserActivity.class));
        // Each row holds the e-mail, password, repeat, user name and expected toast; every row
        // breaks one field of an otherwise valid entry, so each toast tests one check.
        String[][] refused = {
                {"carol@example.com", "secret123", "secret124", "Carol", phone.app().getString(R.string.login_password_enter_same)},
                {"carol", "secret123", "secret123", "Carol", phone.app().getString(R.string.login_email_enter_valid)},
                {"carol@example.com", "secret", "secret", "Carol", phone.app().getString(R.string.login_password_enter_valid)},
                {"carol@example.com", "secret123", "secret123", "Caro", phone.app().getString(R.string.login_username_enter_valid)}};
        for (String[] c : refused) {
            phone.type("editTextEmail", c[0]).type("editTextPass", c[1]).type("editTextPassRepeat", c[2]).type("editUserName", c[3])
                    .tap("button_submit");
            assertEquals(c[4], toast());
        }
        // After all the rows, no user is on the bus: none of the attempts signed anyone in.
        phone.waitMs(300);
        assertNull(user());
    }

    @Test
    public void termsGateAndTwitterEmailPrompt() throws Exception {
        phone.start(new Intent(phone.app(), LoginUserActivity.class));
        // button2, the dialog's negative button, declines the terms, which shows a toast and keeps
        // the login screen.
        phone.tap("button_twitter").tap("button2");
        assertEquals(phone.app().getString(R.string.logout_message_terms), toast());
        assertTrue(screen() instanceof LoginUserActivity);

        // asked again; accepted, the stand-in signs in and the server asks for an e-mail
        phone.tap("button_twitter").tap("button1");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SingleInputDialog);
        // An address without an at sign is refused with a toast, and the dialog stays open for
        // another try.
        phone.type("dialog_single_input_et", "tess").tap("dialog_single_input_btn_done");
        assertEquals(phone.app().getString(R.string.login_email_enter_valid), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The spaces around the typed address are gone from the stored e-mail.
        phone.type("dialog_single_input_et", " tess@example.com ").tap("dialog_single_input_btn_done");
        waitUntil(() -> user() != null);
        assertEquals("tess@example.com", user().getEmailAddress());
    }
}
