/*
 * Encrypts text with SM2 on a curve looked up by name among the GM named curves, and returns the
 * ciphertext as hex. The curve, the keys and two engines are built once during class
 * initialisation: encryption from the encoded public point plus a SecureRandom, decryption from
 * the fixed private scalar. Both engines use the C1C3C2 layout, which the decrypting side must
 * also expect.
 */
package com.dorvizo.qixun.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.dorvizo.qixun.StringDecoder;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

public class Sm2Util {
    // SM2 密钥与曲线参数
    private static final BigInteger PRIVATE_KEY = new BigInteger(StringDecoder.decode(""));
    private static final String PUBLIC_KEY_ENCODED = StringDecoder.decode("");
    private static final X9ECParameters CURVE_PARAMS = org.bouncycastle.asn1.gm.GMNamedCurves.getByName(StringDecoder.decode(""));
    private static final ECDomainParameters DOMAIN_PARAMS = new ECDomainParameters(CURVE_PARAMS.getCurve(), CURVE_PARAMS.getG(), CURVE_PARAMS.getN());

    // 预初始化的加密和解密引擎
    private static SM2Engine encryptEngine;
    private static SM2Engine decryptEngine;

    static {
        // 预初始化公钥
        X9ECPoint publicKey = new X9ECPoint(CURVE_PARAMS.getCurve(), Hex.decode(PUBLIC_KEY_ENCODED));
        ECPublicKeyParameters publicKeyParam = new ECPublicKeyParameters(publicKey.getPoint(), DOMAIN_PARAMS);

        // 初始化加密引擎
        encryptEngine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // The SecureRandom picks a fresh ephemeral key for every encryption, so the same text
        // gives different ciphertext each time.
        ParametersWithRandom params = new ParametersWithRandom(publicKeyParam, new SecureRandom());
        encryptEngine.init(true, params);

        // 初始化私钥参数
        ECPrivateKeyParameters privateKeyParam = new ECPrivateKeyParameters(PRIVATE_KEY, DOMAIN_PARAMS);

        // 初始化解密引擎
        decryptEngine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        decryptEngine.init(false, privateKeyParam);
    }

    /**
     * 使用预初始化的加密引擎加密字符串
     */
    public static String encrypt(String data, Object partnerCode) {
        try {
            byte[] bytes = data.getBytes();
            byte[] encryptedData = encryptEngine.processBlock(bytes, 0, bytes.length);
            // Lowercase hex, two characters per byte. C2 has the input's length, so 5 input bytes
            // add 5 bytes after the C1 point and the C3 digest.
            return Hex.toHexString(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
