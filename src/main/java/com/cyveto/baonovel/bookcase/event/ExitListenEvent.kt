/*
 * Carries no data; the event type alone signals leaving listening mode.
 */
package com.cyveto.baonovel.bookcase.event

class ExitListenEvent//退出听书
