/*
 * Exercises licence checking end to end: each test signs a licence with an ApplicationKeySet,
 * writes it to a temporary file, loads it into a License built for an application name and
 * version, and asserts what isValid reports. Every load verifies against the public key of the
 * shared KEYS, so the signer passed to load decides whether the signature can match. Further tests
 * cover LicenseParser's key decoding and run copyFile as a separate Java process to read its exit
 * status.
 */
package Utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Licences of a made-up application, read back through License as the main program does. */
class LicenseTest {

    /**
     * Shared by all tests; its public key is the one every loaded licence is checked against.
     */
    static final ApplicationKeySet KEYS = new ApplicationKeySet("Ztest", 1, 2, new Object[]{"A", "B", "C"}, null);

    /**
     * JUnit supplies a fresh directory per test; within one test each load overwrites the same
     * t.lic.
     */
    @TempDir
    Path dir;

    private License load(ApplicationKeySet signer, String app, int maj, int min, String machine, int days, long features)
            throws Exception {
        Calendar expiration = Calendar.getInstance();
        // The day count may be negative, so -1 gives an expiration already past.
        expiration.add(Calendar.DAY_OF_MONTH, days);
        Path file = dir.resolve("t.lic");
        Files.write(file, signer.createLicense(machine, expiration, features));
        License license = new License(app, maj, min);
        // The key is always that of KEYS, whatever signer wrote the licence.
        license.loadLicense(file.toString(), KEYS.getPublicKeyAsString());
        return license;
    }

    @Test
    void genuineLicenceValidatesAndHonoursFeatureBits() throws Exception {
        // Features 5 is binary 101, so bits 1 and 4 are set and bit 2 is not; the assertions hold
        // when isValid(n) requires every bit of n, which is why 5 passes and 3 (binary 011) fails.
        License l = load(KEYS, "Ztest", 1, 2, MachineID.getMachineID(), 30, 5);
        assertTrue(l.isValid());
        assertTrue(l.isValid(1) && l.isValid(4) && l.isValid(5));
        assertFalse(l.isValid(2));
        assertFalse(l.isValid(3));
        // The lowercase name must still match, so the name comparison ignores case, and an app at
        // minor 3 accepts a licence for minor 2.
        assertTrue(load(KEYS, "ztest", 1, 3, MachineID.getMachineID(), 30, 5).isValid(), "later minor version of the app");
    }

    @Test
    void rejections() throws Exception {
        String me = MachineID.getMachineID();
        // A second key set with the same name signs with other keys, so the check against KEYS
        // must fail.
        ApplicationKeySet otherKeys = new ApplicationKeySet("Ztest", 1, 2, new Object[]{"A"}, null);
        assertFalse(load(otherKeys, "Ztest", 1, 2, me, 30, 1).isValid(), "other key");
        assertFalse(load(KEYS, "Other", 1, 2, me, 30, 1).isValid(), "other application");
        // KEYS carries version 1.2, so an app at 1.1 is older than its licence and must be
        // refused.
        assertFalse(load(KEYS, "Ztest", 1, 1, me, 30, 1).isValid(), "licence minor version above the app's");
        assertFalse(load(KEYS, "Ztest", 2, 2, me, 30, 1).isValid(), "other major version");
        assertFalse(load(KEYS, "Ztest", 1, 2, me, -1, 1).isValid(), "expired");
        assertFalse(load(KEYS, "Ztest", 1, 2, "another-machine", 30, 1).isValid(), "other machine");
        assertFalse(load(KEYS, "Ztest", 1, 2, me, 30, 1).isValid(2), "feature not licensed");
    }

    @Test
    void keyReaderAdmitsOnlyTheRsaPublicKey() throws Exception {
        // The genuine public key must survive the round trip as an equal key.
        assertEquals(KEYS.getPublicKey(), LicenseParser.decodeKey(KEYS.getPublicKeyAsString()));
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        // A private RSA key must come back as null, and so must a Base64 string of a serialized
        // ArrayList, which is no key at all.
        assertNull(LicenseParser.decodeKey(LicenseParser.encodeKey(kpg.genKeyPair().getPrivate())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new ArrayList<>());
        assertNull(LicenseParser.decodeKey(Base64.getEncoder().encodeToString(bytes.toByteArray())));
    }

    @ParameterizedTest
    @ValueSource(strings = {"Utilities.copyFile", "utils.copyFile"})
    void copyFileReportsItsResultByExitStatus(String main) throws Exception {
        Path source = dir.resolve("a.lic");
        Files.write(source, new byte[]{1, 2, 3, 4});
        // The sub directory doesn't exist yet, so a zero exit status also requires copyFile to
        // create the target's parent.
        Path target = dir.resolve("sub/b.lic");
        assertEquals(0, run(main, source, target));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(target));
        // A missing source must give a non-zero status.
        assertNotEquals(0, run(main, dir.resolve("missing.lic"), dir.resolve("c.lic")));
    }

    private static int run(String main, Path from, Path to) throws Exception {
        // Uses the java launcher of the running JVM and its class path, so the child sees the same
        // classes as the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main,
                from.toString(), to.toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor returns false if the child still runs after 60 seconds; the assertion fails the
        // test before exitValue, which would throw for a process that hasn't ended.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }
}
