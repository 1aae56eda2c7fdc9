/*
 * Holds the settings for a fullscreen ad's controls. Each is off by default, and a link that an
 * HTML ad opens counts as a click unless set otherwise. Close settings are kept apart and default
 * to enabled with no delay.
 */
package io.adn.sdk.internal.ui.fullscreen.model

/**
 * Has no close settings; those travel as FullscreenUiState's effectiveCloseConfig.
 */
data class FullscreenConfig(
    val privacyConfig: PrivacyConfig = PrivacyConfig(),
    val ctaConfig: CtaConfig = CtaConfig(),
    val storeConfig: StoreConfig = StoreConfig(),
    val muteConfig: MuteConfig = MuteConfig(),
    val progressConfig: ProgressConfig = ProgressConfig(),
    val redirectionStrategy: RedirectionStrategy = RedirectionStrategy.Click,
)

data class PrivacyConfig(val enabled: Boolean = false, val url: String = "")

data class CtaConfig(val enabled: Boolean = false, val text: String = "")

/** [delay] is in seconds. */
data class StoreConfig(val enabled: Boolean = false, val delay: Int = 0, val dismissable: Boolean = true)

/** [delay] is in seconds. */
data class CloseConfig(val enabled: Boolean = true, val delay: Int = 0)

data class MuteConfig(val enabled: Boolean = false)

data class ProgressConfig(val enabled: Boolean = false)

/** What a link that the HTML ad opens does: [Click] counts it as a click on the main media; [None] ignores it. */
enum class RedirectionStrategy { Click, None }
