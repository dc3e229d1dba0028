/**
 * HTTPサーバとの通信インタフェースクラスです。
 * このクラスにより、HTTPサーバとのSSLでのソケット通信を確立します。
 */
public class PmartHttpsSocket {

}
