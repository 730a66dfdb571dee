/*
 * Symmetric encryption with one fixed key and IV built into the app, used in both directions:
 * encodeCBC for outgoing text and decode for incoming payloads. Every call builds a new Cipher, so
 * calls share no cipher state.
 */
package com.cyveto.baonovel.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

/**
 * 3DES (DESede/CBC/PKCS5Padding) for the server's Des3Bean payloads and the package name sent to
 * verification. Ciphertext travels as standard Base64 without line breaks.
 */
object Des3Util {
    private const val KEY = "baonovelstandin3deskey24"
    private const val IV = "20261215"

    private fun cipher(mode: Int): Cipher {
        // DESedeKeySpec uses the first 24 bytes of the key text, and the DESede IV must be exactly
        // 8 bytes.
        val key = SecretKeyFactory.getInstance("DESede").generateSecret(DESedeKeySpec(KEY.toByteArray()))
        return Cipher.getInstance("DESede/CBC/PKCS5Padding").apply {
            init(mode, key, IvParameterSpec(IV.toByteArray()))
        }
    }

    /** Encrypts UTF-8 text to Base64. */
    fun encodeCBC(plainText: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.toByteArray()), Base64.NO_WRAP)

    /** Decrypts a Base64 payload; empty or undecodable input gives "". */
    fun decode(encryptText: String?): String {
        if (encryptText.isNullOrEmpty()) return ""
        return try {
            // Base64.DEFAULT also accepts input with line breaks, and the decrypted bytes are read
            // back as UTF-8.
            String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT)))
        } catch (e: Exception) {
            LogTool.logE("Des3Util", e.toString())
            ""
        }
    }
}
