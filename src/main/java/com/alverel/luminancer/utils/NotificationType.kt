/*
 * Notification kinds; NotificationCenter uses each constant's name as the broadcast action.
 */
package com.alverel.luminancer.utils

enum class  NotificationType {

    RenderState,
    RecordState
}
