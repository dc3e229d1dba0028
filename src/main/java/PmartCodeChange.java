/**
 * Converts line endings in a byte array, CRLF to LF or LF to CRLF, and leaves the result in the
 * two public fields, which each call replaces. Returns 0, or 1 when an exception is caught.
 */
public class PmartCodeChange{
	
	public byte[] outDataBuf;
	public int	outDataBufSize;
	
	// **********************************************************
	// 改行削除
	// **********************************************************
	public int cdDel( byte[] inDataBuf, int inDataBufSize ){
		try{
			int	i,n=0;
			byte buf[] = new byte[inDataBufSize];
			
			// 出力データにコード変換データをセットする
			for( i=0 ; i<inDataBufSize ; i++ ){
				// Only the \r of a \r\n pair is dropped and a lone \r is copied, e.g. a\r\nb (4
				// bytes) becomes a\nb (3).
				if( inDataBuf[i] == '\r' && i+1 < inDataBufSize && inDataBuf[i+1] == '\n' ){
					i++;
				}
				buf[n++] = inDataBuf[i];
			}
			
			// 変換後データを作業領域に詰め替える
			outDataBuf = new byte[n];
			for( i=0 ; i<n ; i++ ){
				outDataBuf[i] = buf[i];
			}
			outDataBufSize = n;
		}
		catch(Exception e){
			return 1;
		}
		return 0;
	}
	
	// ***********************************************************
	// 改行追加
	// ***********************************************************
	public int cdAdd( byte[] inDataBuf, int inDataBufSize ){
		try{
			int	i,n=0;
			// Twice the input length covers the case where every byte is \n; an existing \r\n
			// becomes \r\r\n.
			byte buf[] = new byte[inDataBufSize*2];
			
			// 出力データにコード変換データをセットする
			for( i=0 ; i<inDataBufSize ; i++ ){
				if( inDataBuf[i] == '\n' ){
					buf[n++] = '\r';
					buf[n++] = inDataBuf[i];
				}
				else
					buf[n++] = inDataBuf[i];
			}
			
			outDataBuf = new byte[n];
			for( i=0 ; i<n ; i++ ){
				outDataBuf[i] = buf[i];
			}
			
			outDataBufSize = n;
		}
		catch(Exception e){
			return 1;
		}
		return 0;
	}
	
}
