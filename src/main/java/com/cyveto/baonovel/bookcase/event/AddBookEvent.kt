/*
 * Carries no data; the event type alone signals a successful addition.
 */
package com.cyveto.baonovel.bookcase.event

class AddBookEvent//添加成功回调
