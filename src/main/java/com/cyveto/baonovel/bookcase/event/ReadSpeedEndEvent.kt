/*
 * Carries no data; the event type alone signals that speed sliding ended.
 */
package com.cyveto.baonovel.bookcase.event

class ReadSpeedEndEvent//滑动结束
