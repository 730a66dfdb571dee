/*
 * Carries no data; the event type alone signals a successful book deletion.
 */
package com.cyveto.baonovel.bookcase.event

class DeleteBookEvent//删除书成功回调
