/*
 * Checks that LaunchActivity routes by session: without one it opens Login and finishes, and after
 * signIn it opens ListofDDs.
 */
package com.velvilor.organizationdd;

import static org.junit.Assert.assertTrue;

import com.velvilor.organizationdd.Activities.LaunchActivity;
import com.velvilor.organizationdd.Activities.ListofDDs;
import com.velvilor.organizationdd.Activities.Login;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void opensLoginWithoutASessionAndTheDDListWithOne() throws Exception {
        LaunchActivity launch = start(LaunchActivity.class);
        next(Login.class);
        assertTrue(launch.isFinishing());

        signIn(newUser("Ann Lee", true));
        start(LaunchActivity.class);
        next(ListofDDs.class);
    }
}
