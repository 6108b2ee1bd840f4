package stub.server;

import com.jalmelio.sdk.statistics.event.pb.ReportProto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The stand-in's endpoints for the statistics collector. One address, /collect/, takes
 * both kinds of report: events ({@code type=event}: XOR and DES with the app's key over deflate,
 * 3 header bytes and a protobuf ReportProto.Data) and model reports (an RSA-wrapped DES key in
 * front of deflated DES over JSON). It keeps what it received for tests to read back.
 */
public final class StatisticsApi {

    /** The apps that the collector knows: id, the key in their URL, the DES key of their events. */
    static final String APP = "comics", URL_KEY = "c0m1cs7a", EVENT_KEY = "Mx7rQ2pL";

    /** Events received, in order. */
    public static final List<ReportProto.Content> events = new CopyOnWriteArrayList<>();
    /** The data type (header byte 3) of each event batch received: 0 cache, 1 offline, 2 delay. */
    public static final List<Integer> batchTypes = new CopyOnWriteArrayList<>();
    /** Model reports received, as their JSON. */
    public static final List<String> models = new CopyOnWriteArrayList<>();
    /** While true the collector is out of service and answers 503. */
    public static volatile boolean down;

    static void register(StubServer server) {
        server.route("/collect/", request -> {
            if (down || !APP.equals(request.param("app")) || !URL_KEY.equals(request.param("key"))) {
                StubServer.send(request.exchange, down ? 503 : 403, new byte[0]);
                return null;
            }
            if ("event".equals(request.param("type"))) {
                byte[] key = EVENT_KEY.getBytes(StandardCharsets.UTF_8);
                byte[] body = request.body.clone();
                for (int i = 0; i < Math.min(body.length, key.length); i++) {
                    body[i] ^= key[i];
                }
                byte[] plain = inflate(des(body, key));
                ReportProto.Data data = ReportProto.Data.parseFrom(Arrays.copyOfRange(plain, 3, plain.length));
                events.addAll(Arrays.asList(data.content));
                batchTypes.add((int) plain[2]);
            } else {
                RSAPrivateKey privateKey = (RSAPrivateKey) privateKey();
                int size = (privateKey.getModulus().bitLength() + 7) / 8;
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, privateKey);
                byte[] key = rsa.doFinal(request.body, 0, size);
                byte[] json = des(inflate(Arrays.copyOfRange(request.body, size, request.body.length)), key);
                models.add(new String(json, StandardCharsets.UTF_8));
            }
            return new byte[0];
        });
    }

    private static byte[] des(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher.doFinal(data);
    }

    private static byte[] inflate(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InflaterOutputStream inflater = new InflaterOutputStream(out)) {
            inflater.write(data);
        }
        return out.toByteArray();
    }

    /** The private half of the app's assets/alc_public.pem, which only the collector holds. */
    private static PrivateKey privateKey() throws Exception {
        try (InputStream in = StatisticsApi.class.getResourceAsStream("/alc_private.pem")) {
            String pem = new Scanner(in, "US-ASCII").useDelimiter("\\A").next().replaceAll("-----[^-]+-----", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        }
    }
}
