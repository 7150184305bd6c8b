/*
 * When invoked, hands control to the held SplashActivity's transitionToLogin.
 */
package com.ralderio.fieldsense.view.activities

internal class SplashActivityTryAutomaticLoginOrStartLoginActivityClosure2x1(private val activity: SplashActivity) : Function0<Unit> {

    override fun invoke() {
        activity.transitionToLogin()
    }
}
