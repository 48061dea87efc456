/*
 * Decrypts Base64-encoded AES ciphertext with a key held in the class, and returns the plaintext
 * or a fixed error string.
 */
package com.gardevo.www.hmcheckpoint.Utils

import android.util.Log

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class CodDecod {

    private val llave128 = "REPLACE_WITH_32_BYTE_AES_KEY____"

    /**
     * Decifrar
     */
    fun decryptar(texto:String):String{
        val secretKey = SecretKeySpec(llave128.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey)
        return try {
            val usDecoded = android.util.Base64.decode(texto.toByteArray(Charset.defaultCharset()), android.util.Base64.DEFAULT)
            // The decrypted bytes become a String in the platform's default charset.
            String(cipher.doFinal(usDecoded))
        }catch (e:Exception){
            // Bad Base64, a wrong key or bad padding all end here, so the caller gets "0|Error"
            // instead of an exception.
            Log.e("ERROR decryptar",e.toString())
            "0|Error"
        }

    }


}
