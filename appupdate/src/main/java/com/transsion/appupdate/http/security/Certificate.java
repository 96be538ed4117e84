/*
 * Holds the trusted server certificate as PEM text, which RemindHttp hands to SSLUtil to build its
 * SSLSocketFactory. The class has one constant. Its value is chosen between two PEM blocks by
 * CSLib.SERVE_DEBUG when the class initializes. RemindHttp, by contrast, reads the same flag on
 * every request to pick a host. The host choice and the certificate choice therefore stay matched
 * only while the flag keeps the value it had at class initialization.
 */
package com.transsion.appupdate.http.security;

import com.transsion.commonlib.config.CSLib;

public class Certificate {

    /**
     * The first block is used when SERVE_DEBUG is true and the second otherwise. When replacing a
     * block, keep its layout: a BEGIN line, base64 lines each ending in \n, and an END line, since
     * the text is parsed as PEM. A new value only takes effect in a process that has not yet
     * created the RemindHttp instance, because its constructor reads this constant once.
     */
    public static final String CERTIFICATE = CSLib.SERVE_DEBUG ?
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDrTCCApWgAwIBAgIJAPkdRhs3no2HMA0GCSqGSIb3DQEBCwUAMGwxCzAJBgNV\n" +
            "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\n" +
            "CgwJVHJhbnNzaW9uMQswCQYDVQQLDAJNSTEaMBgGA1UEAwwRKi5zaHRyYW5zc2lv\n" +
            "bi5jb20wIBcNMTcwOTA1MDMxNTUxWhgPMjExNzA4MTIwMzE1NTFaMGwxCzAJBgNV\n" +
            "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\n" +
            "CgwJVHJhbnNzaW9uMQswCQYDVQQLDAJNSTEaMBgGA1UEAwwRKi5zaHRyYW5zc2lv\n" +
            "bi5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCx6W4DzKT4duaE\n" +
            "1Nsega/8FeybfpYl7dee+5MjWywLnSzz6qPYKgVTwPesvDHSTVKM6PP4vsRs44h3\n" +
            "SA9jJuREsbq2ilUx8NDtGgW9lDXpcrrqjldYku/94IFwZhvefYnSAb8I5ZgsiZj7\n" +
            "rg1f3ZK+HdYgbo8BzXyZ2z/5p86H2UzsErs4nkHXqIb/ZipgayGLrWIeC62VXANV\n" +
            "7gLyt9+bO8j8XYH6k/E42NMSocNwIrUyF6S7LMSZKOkCvLzbFOTsFJm4DlHM181C\n" +
            "pPN9vGRVYtcinwVioBy4XrmQb6ZpZD6KgIS6yc5GxROh27xjB3ZarcVrohkjKrB3\n" +
            "ZIkr2SuLAgMBAAGjUDBOMB0GA1UdDgQWBBTURcAkTbm7nsnSc98mUT+fq5VduzAf\n" +
            "BgNVHSMEGDAWgBTURcAkTbm7nsnSc98mUT+fq5VduzAMBgNVHRMEBTADAQH/MA0G\n" +
            "CSqGSIb3DQEBCwUAA4IBAQAz6KB2U4GcwYYjNjN7sEaS7eqNl5B6XcXjB3zWbOVf\n" +
            "/iJrEKoVsnzWkqI63VFg6G0JUvkct4JZZQMugCoy8emkvXbZ+YwrfBMNWDtk9R4z\n" +
            "1h7MDNVwdzXBUhVuuD1hd8MWpDJ43TBpyoGFFEMmp83Ds1P8c6dzoci3+f0xizsE\n" +
            "vnfnxxVe+2uhqbvl33FyWABMyDdodbFGak58jKCY6/agN8x7q85P5MGxQLfbCNbG\n" +
            "CTsrPn1r22TX2AgdiAM3sjxAvyUR67Hu3eK9UHblCHn1FYvral4L2MaCwLzI9JxR\n" +
            "k8FJkYpVDIlgQOZyBIfCEtOhovBCDIgc4mWq8i+8AAPf\n" +
            "-----END CERTIFICATE-----"
            :
            "-----BEGIN CERTIFICATE-----\n"+
            "MIIEXTCCA0WgAwIBAgIQA9Pe0PM0SRvuD5TEoN+P8TANBgkqhkiG9w0BAQsFADBG\n" +
            "MQswCQYDVQQGEwJVUzEPMA0GA1UEChMGQW1hem9uMRUwEwYDVQQLEwxTZXJ2ZXIg\n" +
            "Q0EgMUIxDzANBgNVBAMTBkFtYXpvbjAeFw0xODA0MTMwMDAwMDBaFw0xOTA1MTMx\n" +
            "MjAwMDBaMBkxFzAVBgNVBAMMDiouc2hhbGx0cnkuY29tMIIBIjANBgkqhkiG9w0B\n" +
            "AQEFAAOCAQ8AMIIBCgKCAQEA4hCXQyuxT0gzaABFVoX0BVsvPTr1tBX8og6TGqZg\n" +
            "uXWDt3Xa+yvTOtZdm9mXu1+KX8HcBeeax+/nX4z0wB/eYTiKhV43DGE9l3WNC4kf\n" +
            "XUX5S5BWrUlKr5RVlqHpsKzhJOnenuv7M7oIcw4//48sHgvBPMVvtXCsbxr2Y8uT\n" +
            "ZYHbbpV223EN+e56SVBYBMZCeb31kCdSAU9t738mLK0XhXyD8XnwVe8E7L7WzzVU\n" +
            "BJNguWtm7tmwgOvG6RITQ20kAGjNoKuVHA1bpnt73gQ+Fp8qcqwObJ6tDBS0+XEE\n" +
            "MNzPtXhExEqZiieY2g12Z2ooU4ZuewzDkaXbZ9iKPlySOQIDAQABo4IBcjCCAW4w\n" +
            "HwYDVR0jBBgwFoAUWaRmBlKge5WSPKOUByeWdFv5PdAwHQYDVR0OBBYEFOY7JWJU\n" +
            "k1cU22KVUK4xdhfEl0yLMBkGA1UdEQQSMBCCDiouc2hhbGx0cnkuY29tMA4GA1Ud\n" +
            "DwEB/wQEAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwOwYDVR0f\n" +
            "BDQwMjAwoC6gLIYqaHR0cDovL2NybC5zY2ExYi5hbWF6b250cnVzdC5jb20vc2Nh\n" +
            "MWIuY3JsMCAGA1UdIAQZMBcwCwYJYIZIAYb9bAECMAgGBmeBDAECATB1BggrBgEF\n" +
            "BQcBAQRpMGcwLQYIKwYBBQUHMAGGIWh0dHA6Ly9vY3NwLnNjYTFiLmFtYXpvbnRy\n" +
            "dXN0LmNvbTA2BggrBgEFBQcwAoYqaHR0cDovL2NydC5zY2ExYi5hbWF6b250cnVz\n" +
            "dC5jb20vc2NhMWIuY3J0MAwGA1UdEwEB/wQCMAAwDQYJKoZIhvcNAQELBQADggEB\n" +
            "AEDc5yFhjAnHFBGAjmfHOAplpLmhvnapIIXXGfy6UM5HBAaWHcATx9i19X6j0GEz\n" +
            "dU49Dudg+VBLCfOGrqwrMTL82UHpuCQuHdCAD+4Ky/VGjzZdSbWAvmBOeG13yG5U\n" +
            "iWN0LMp0xxvJiFrm9uBLCkJ8XskVpHdVHsobM7fQ9CsM4JGBIQcpfwBfFtC1PE+R\n" +
            "2TTXr/UEQ9KP2jIgHtMCIJRQxfyoS+2inWEbr0WfrRMp5DsnHsR1CsMmXZkbuV6m\n" +
            "iZU72MtzkNPH8BGERNRLRzztKZFFGfbSP085FR4ZT5ql0P6N7l9WgGCEP0vg67hB\n" +
            "39WAJaLadFazhA/Dw6zLK4c=\n" +
             "-----END CERTIFICATE-----";
}
