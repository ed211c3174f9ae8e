/*
 * Holds the connection details for one network share and converts them to and from text: its name,
 * folder label, full URL path, user, password, type and manual-added flag. getServerInfo writes a
 * marker line followed by a JSON object, with the password AES-CBC encrypted and hex-encoded.
 * loadServerInfoFromString reads either that form or an older newline-separated positional form,
 * undoing the hex and the encryption. The AES key is derived on the first encrypt or decrypt call
 * and cached in a static field that every instance shares. Display helpers build labels from the
 * folder name, the share name or the host part of the path.
 */
package com.zendatia.BUZZPlayer;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerItemInfo  {
	
	
	public static final String TAG_SHARE_NAME = "shareName";
	public static final String TAG_USER_NAME = "userName";
    public static final String TAG_PASSWORD = "password";
    public static final String TAG_SHARE_FULL_PATH = "shareFullPath";
    public static final String TAG_IS_MANUAL_ADDED = "isManualAdded";
    public static final String TAG_SHARE_TYPE_SERVER = "shareTypeServer";
    public static final String TAG_FOLDER_NAME = "folderName";
    /**
     * loadServerInfoFromString compares the first line exactly against this marker to choose JSON
     * parsing over the positional line format.
     */
    public static final String TAG_JSON_OBJECT_MARK_SERVER_INFO = "_##TAG_JSON_OBJECT_MARK_SERVER_INFO##__";
    
    /**
     * The line-format loader compares against these sentinels case-insensitively and stores an
     * empty string on a match.
     */
    private final String EMPTY_USER_NAME = "_##EMPTY_USER_NAME##__";
    private final String EMPTY_FOLDER_NAME = "_##EMPTY_FOLDER_NAME##__";
    private String mUserName = null;

	private String mPassword = null;
	private String mPath = null;
	private String mName = null;
	private String mFolderName = null;
	private int mServerType = 0;
	private boolean mIsManualAdded = false;
    
    /**
     * Passphrase that both serialization paths hand to encrypt and decrypt.
     */
    private static String m_sUUID = "KEY_PASSPHRASE_PLACEHOLDER";
    /**
     * Null until the first encrypt or decrypt call derives it. After that it is never rebuilt, so
     * the keyPass argument of later calls has no effect.
     */
    private static SecretKey m_encKey = null;
    /**
     * Lookup used by getHexString: a nibble value 0..15 indexes the matching lowercase hex
     * character.
     */
    static final byte [] HEX_CHAR_TABLE = {(byte)'0', (byte)'1', (byte)'2', (byte)'3',
	  (byte)'4', (byte)'5', (byte)'6', (byte)'7',
	  (byte)'8', (byte)'9', (byte)'a', (byte)'b',
	  (byte)'c', (byte)'d', (byte)'e', (byte)'f' };
    
    
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String value) {
		this.mUserName = value;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String value) {
		this.mPassword = value;
	}

	public boolean isManualAdded() {
		return mIsManualAdded;
	}

	public void setManualAdded(boolean value) {
		this.mIsManualAdded = value;
	}
	
	public void setShareLink( String path ) {
		mPath = path;
	}
	
	public String getShareFullPath() {
		return mPath;
	}
	
	
	public void setShareName( String name ) {
		mName = name;
	}

	public String getShareName() {
		return mName;
	}
	
	public String getFolderName() {
		return mFolderName;
	}

	public void setFolderName(String mFolderName) {
		this.mFolderName = mFolderName;
	}
	
	public String getDisplayShareName() {
		String folderName = getFolderName() ;
		
		String serverName = getShareName();
		if( serverName == null || serverName.length() == 0  )
			serverName = getServerIPAddress();
		String displayName = null;

		if( folderName != null && folderName.length() != 0)
			displayName = folderName + " (" + serverName + ")";
		else
			displayName = serverName;

		return displayName;
	}

	public String getServerIPAddress() {
		String serverIPAddress = getShareFullPath();
		if( serverIPAddress != null ) {
			try {
				int pos = serverIPAddress.indexOf("://");
				if( pos != -1 ) {
					// The search starts at pos + 3 so the slashes of "://" itself are not found.
					int posEnd = serverIPAddress.indexOf("/", pos + 3 );
					if( posEnd == -1 )
						posEnd = serverIPAddress.length();

					serverIPAddress = serverIPAddress.substring(pos + 3, posEnd );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return serverIPAddress;
	}
	
	/**
	 * The path must already be set, since indexOf is called on it directly. String.replace swaps
	 * every occurrence of currentAddress, not only the host part. Returns true only when
	 * currentAddress was found and the link was rewritten.
	 */
	public boolean replaceServerIPAddress( String currentAddress, String newAddress ) {
		boolean value = false;
		String fullPathAddress = getShareFullPath();
		int pos = fullPathAddress.indexOf(currentAddress);
		if( pos >= 0 ) {
			fullPathAddress = fullPathAddress.replace(currentAddress, newAddress);
			setShareLink(fullPathAddress);
			value = true;
		}
		
		return value;
	}

	public int getShareTypeServer() {
		return mServerType;
	}

	public void setShareTypeServer(int shareTypeServer) {
		this.mServerType = shareTypeServer;
	}

	/**
	 * Output is the marker, a newline, then a single-line JSON object. Null string fields are left
	 * out, while the flag and type are always written. Each put has its own try, so one failure
	 * does not drop the later keys.
	 */
	public String getServerInfo() {
		String strValue = TAG_JSON_OBJECT_MARK_SERVER_INFO;
		  
	    strValue += "\n";
	    
	    JSONObject jsonMediaObject = new JSONObject();

	    try {
	    	String strShareName = getShareName();
	        if( strShareName != null )
	        	jsonMediaObject .put( TAG_SHARE_NAME,  strShareName);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    
	    try {
	    	String strFolderName = getFolderName();
	        if( strFolderName != null )
	        	jsonMediaObject .put( TAG_FOLDER_NAME,  strFolderName);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
        
	    try {
	    	String strShareFullPath = getShareFullPath();
	        if( strShareFullPath != null )
	        	jsonMediaObject .put( TAG_SHARE_FULL_PATH,  strShareFullPath);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    
	    try {
            boolean isManualAdded = isManualAdded();

            jsonMediaObject.put(TAG_IS_MANUAL_ADDED, isManualAdded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	
	    try {
            int iShareTypeServer = getShareTypeServer();

            jsonMediaObject.put(TAG_SHARE_TYPE_SERVER, iShareTypeServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Both user name and password must be non-empty, otherwise neither key is written and
            // a later load leaves the credentials untouched.
            if( mUserName != null && !mUserName.isEmpty() && mPassword != null && !mPassword.isEmpty() ) {
                jsonMediaObject.put(TAG_USER_NAME, mUserName);
                
                byte[] encryptedPass = null;
                try {
                	String strRawPass = getPassword();
                	byte[] rawPass = strRawPass.getBytes();
					// PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes, and hex
					// encoding doubles it. A 5-byte password therefore becomes 16 cipher bytes and
					// 32 hex characters.
					encryptedPass = encrypt(rawPass, m_sUUID);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
				}
                
                String strEnCrypedPass = null;
                if( encryptedPass != null ) {
					try {
						strEnCrypedPass = getHexString(encryptedPass);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
	                	strEnCrypedPass += "dummy";
					}
                } else {
                	strEnCrypedPass += "dummy";
                }

	            jsonMediaObject.put(TAG_PASSWORD, strEnCrypedPass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    
	    if( jsonMediaObject != null ) {
	    	strValue += jsonMediaObject.toString();
	    }

	    return strValue;
	}
	
	/**
	 * serverInfo must be non-null. In the JSON branch only keys that are present are applied. Any
	 * exception is caught by the outer handler, which leaves the fields that were already set.
	 */
	public void loadServerInfoFromString(String serverInfo) {
		String []items = serverInfo.split("\n");
		
		// Needs at least two lines with the marker first. The JSON must sit wholly on the second
		// line, which holds because JSONObject.toString escapes newlines.
		if( items.length > 1 && items[0].equals(TAG_JSON_OBJECT_MARK_SERVER_INFO)) {
			try {
				String jsonString = items[1];
				JSONObject jsonObject = new JSONObject(jsonString);
				
				if( jsonObject.has(TAG_SHARE_NAME)) {
					String shareName = jsonObject.getString(TAG_SHARE_NAME);
					setShareName( shareName );
				}

				if( jsonObject.has(TAG_FOLDER_NAME)) {
					String folderName = jsonObject.getString(TAG_FOLDER_NAME);
					setFolderName( folderName );
				}

				if( jsonObject.has(TAG_SHARE_FULL_PATH)) {
					String shareLink = jsonObject.getString(TAG_SHARE_FULL_PATH);
					setShareLink( shareLink );
				}
				
				if( jsonObject.has(TAG_IS_MANUAL_ADDED)) {
					boolean isManualAdded = jsonObject.getBoolean(TAG_IS_MANUAL_ADDED);
					setManualAdded( isManualAdded );
				}
				
				if( jsonObject.has(TAG_SHARE_TYPE_SERVER)) {
					int iServerType = jsonObject.getInt(TAG_SHARE_TYPE_SERVER);
					setShareTypeServer( iServerType );
				}

				if( jsonObject.has(TAG_USER_NAME)) {
					String strUserName = jsonObject.getString(TAG_USER_NAME);
					setUserName( strUserName );
				}
				
				byte[] encryptedPass = null;
		    	byte[] decryptedPass = null;
		    	
		    	try {
					// The password is looked up only when a user name key exists. A missing
					// password key makes getString throw, and the outer catch absorbs it.
					if( jsonObject.has(TAG_USER_NAME)) {
			    		String encryptedHexPass = jsonObject.getString( TAG_PASSWORD);
			    		// A single space means no stored password, so the current password is
			    		// kept.
			    		if( encryptedHexPass.equalsIgnoreCase(" ")) {
			    			decryptedPass = null;
			    		} else {
			    			encryptedPass = hexStringToByteArray( encryptedHexPass );
							decryptedPass = decrypt( encryptedPass, m_sUUID );
			    		}
			    	}
		    	} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				}
		        
		        if( decryptedPass != null ) {
		        	// Bytes become text with the platform default charset, matching the getBytes()
		        	// call used when encrypting.
		        	String strDecryptedPass = new String(decryptedPass);
					setPassword( strDecryptedPass );
		        }
			} catch( Exception e ) {
				e.printStackTrace();
			}
		} else {
			// Positional format: 0 share name, 1 folder, 2 path, 3 manual flag, 4 type, 5 user, 6
			// hex password. Each field is read only when at least one more line follows it, so the
			// folder at index 1 needs a length above 2.
			String shareName = items[0];
			if( shareName.equalsIgnoreCase(EMPTY_FOLDER_NAME))
				setShareName("");
			else
				setShareName(shareName);
	        
	        if( items.length > 2 ) {
				String strFolderName = items[1];
				if( strFolderName.equalsIgnoreCase(EMPTY_FOLDER_NAME))
					setFolderName("");
				else
					setFolderName(strFolderName);
	        }
			
			if( items.length > 3 ) {
				setShareLink( items[2] );
			}
	        
	        if( items.length > 4 ) {
	        	setManualAdded( Boolean.parseBoolean(items[3].trim()) );
	        	// A non-numeric type throws NumberFormatException, and nothing in this branch
	        	// catches it.
	        	setShareTypeServer( Integer.parseInt(items[4].trim()) );
	        }
			
	        if( items.length > 6 ) {
		        if( items[5].equalsIgnoreCase(EMPTY_USER_NAME))
					setUserName("");
		        else
		        	setUserName(items[5]);
		    	
		    	byte[] encryptedPass = null;
		    	byte[] decryptedPass = null;
		    	try {
		    		String encryptedHexPass = items[6];
		    		if( encryptedHexPass.equalsIgnoreCase(" ")) {
		    			decryptedPass = null;
		    		} else {
		    			encryptedPass = hexStringToByteArray( encryptedHexPass );
						decryptedPass = decrypt( encryptedPass, m_sUUID );
		    		}
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				}
		        
		        // A failed decryption, or a stored " ", leaves the password as a single space.
		        // That value survives the isEmpty check below.
		        if( decryptedPass != null ) {
		        	String strDecryptedPass = new String(decryptedPass);
					setPassword( strDecryptedPass );
		        } else {
		        	setPassword( " " );
		        }
		        
		        // getUserName is non-null here because it was set just above, so empty credentials
		        // are turned back into null.
		        if( getUserName().isEmpty())
		        	setUserName(null);
		        if( getPassword().isEmpty() )
		        	setPassword(null);
		        
	        } else {
	        	// With fewer than seven lines the credentials are cleared rather than left as they
	        	// were.
	        	setUserName(null);
	        	setPassword(null);
	        }
		}
	}
	
	private static final String PBE_ALGORITHM = "PBEWithSHA256And256BitAES-CBC-BC";
	
	/**
	 * On first use it derives a key with PBE from keyPass, a fixed 16-byte salt, 20 iterations and
	 * a requested length of 64, then wraps the encoded bytes as an AES key. Encryption uses
	 * AES/CBC/PKCS5Padding with a fixed IV. Because decrypt uses the same salt, IV and cached key,
	 * output from one round-trips through the other. Output length is the input rounded up to the
	 * next multiple of 16, with at least one pad byte, so 16 bytes of input give 32.
	 */
	public byte[] encrypt(byte[] dataToEncrypt, String keyPass) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
    	
    	if( m_encKey == null ) {
	    	byte[] salt = new byte[16];
	    	
	    	salt[0] = 0;
	    	salt[1] = 1;
	    	salt[2] = 2;
	    	salt[3] = 3;
	    	salt[4] = 4;
	    	salt[5] = 5;
	    	salt[6] = 6;
	    	salt[7] = 7;
	    	salt[8] = 8;
	    	salt[9] = 9;
	    	salt[10] = 10;
	    	salt[11] = 11;
	    	salt[12] = 12;
	    	salt[13] = 13;
	    	salt[14] = 14;
	    	salt[15] = 15;
	    	PBEKeySpec password = new PBEKeySpec(keyPass.toCharArray(),
	                salt, 20, 64);
	    	SecretKeyFactory factory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
	    	PBEKey key = (PBEKey) factory.generateSecret(password);
	    	
	    	m_encKey = new SecretKeySpec(key.getEncoded(), "AES");
    	}
    	
    	// This IV must stay identical to the one in decrypt, or previously stored passwords no
    	// longer decode.
    	byte[] iv = new byte[16];
    	iv[0] = 0;
    	iv[1] = 1;
    	iv[2] = 2;
    	iv[3] = 3;
    	iv[4] = 4;
    	iv[5] = 5;
    	iv[6] = 6;
    	iv[7] = 7;
    	iv[8] = 8;
    	iv[9] = 9;
    	iv[10] = 10;
    	iv[11] = 11;
    	iv[12] = 12;
    	iv[13] = 13;
    	iv[14] = 14;
    	iv[15] = 15;
    	AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		ecipher.init(Cipher.ENCRYPT_MODE, m_encKey, paramSpec);
		byte[] enc = ecipher.doFinal(dataToEncrypt);
		return enc;
    }

    /**
     * Mirror of encrypt. It throws BadPaddingException when the data was not produced by encrypt
     * under the same cached key and IV.
     */
    public byte[] decrypt(byte[] encryptedData, String keyPass) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, InvalidAlgorithmParameterException {
    	if( m_encKey == null ) {
	    	byte[] salt = new byte[16];
	    	
	    	salt[0] = 0;
	    	salt[1] = 1;
	    	salt[2] = 2;
	    	salt[3] = 3;
	    	salt[4] = 4;
	    	salt[5] = 5;
	    	salt[6] = 6;
	    	salt[7] = 7;
	    	salt[8] = 8;
	    	salt[9] = 9;
	    	salt[10] = 10;
	    	salt[11] = 11;
	    	salt[12] = 12;
	    	salt[13] = 13;
	    	salt[14] = 14;
	    	salt[15] = 15;
	    	PBEKeySpec password = new PBEKeySpec(keyPass.toCharArray(), salt, 20, 64);
	    	SecretKeyFactory factory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
	    	PBEKey key = (PBEKey) factory.generateSecret(password);
	    	m_encKey = new SecretKeySpec(key.getEncoded(), "AES");
    	}
    	
    	byte[] iv = new byte[16];
    	iv[0] = 0;
    	iv[1] = 1;
    	iv[2] = 2;
    	iv[3] = 3;
    	iv[4] = 4;
    	iv[5] = 5;
    	iv[6] = 6;
    	iv[7] = 7;
    	iv[8] = 8;
    	iv[9] = 9;
    	iv[10] = 10;
    	iv[11] = 11;
    	iv[12] = 12;
    	iv[13] = 13;
    	iv[14] = 14;
    	iv[15] = 15;
    	AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		Cipher dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		dcipher.init(Cipher.DECRYPT_MODE, m_encKey, paramSpec);
		byte[] dec = dcipher.doFinal(encryptedData);
		return dec;
	
    }
    
    /**
     * Each byte becomes two lowercase hex characters, high nibble first. The "& 0xFF" keeps bytes
     * of 0x80 and above from producing a negative index: 0xAB (-85) gives v = 171, then 'a' and
     * 'b'. An empty array gives "".
     */
    public static String getHexString( byte[] raw ) throws UnsupportedEncodingException {
		byte[] hex = new byte[2 * raw.length];
		int index = 0;

		for (byte b : raw) {
		  int v = b & 0xFF;
		  hex[index++] = HEX_CHAR_TABLE[v >>> 4];
		  hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		return new String(hex, "ASCII");
    }   
    
    /**
     * Inverse of getHexString, accepting either case: "0f" gives 0 * 16 + 15 = 15. An odd length
     * throws StringIndexOutOfBoundsException at charAt(i + 1). A non-hex character makes
     * Character.digit return -1, so the byte is wrong but no error is raised.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        
        return data;
    }
    
    public boolean equals(ServerItemInfo o) {
        // A null argument throws NullPointerException inside isSameServerInfo.
        return isSameServerInfo(o);
    }
    
    /**
     * Path and name match only when both are null or both are equal. Folder, user name and
     * password treat null and empty as the same value. Type and the manual flag must match
     * exactly.
     */
    private boolean isSameServerInfo( ServerItemInfo o ) {
        boolean value = (o.mPath == null ? mPath == null : o.mPath.equals(mPath)) && (o.mName == null ? mName == null : o.mName.equals(mName)) && (o.mFolderName != null && !o.mFolderName.isEmpty() ? (mFolderName != null && !mFolderName.isEmpty() ? o.mFolderName.equals(mFolderName) : false) : mFolderName == null || mFolderName.isEmpty())
                    && (o.mServerType == mServerType && o.mIsManualAdded == mIsManualAdded) && (o.mUserName != null && !o.mUserName.isEmpty() ? (mUserName != null && !mUserName.isEmpty() ? o.mUserName.equals(mUserName) : false) : mUserName == null || mUserName.isEmpty())
                    && (o.mPassword != null && !o.mPassword.isEmpty() ? (mPassword != null && !mPassword.isEmpty() ? o.mPassword.equals(mPassword) : false) : mPassword == null || mPassword.isEmpty());
        return value;
    }
    
	@Override
	public ServerItemInfo clone(){
		ServerItemInfo info = new ServerItemInfo();
		info.mUserName = mUserName;
		info.mPassword = mPassword;
		info.mPath = mPath;
		info.mName = mName;
		info.mFolderName = mFolderName;
		info.mServerType = mServerType;
		info.mIsManualAdded = mIsManualAdded;
		
		return info;
	}
	
	/**
	 * A user and password that are both "samba", or a null or empty user, are shown as the
	 * localized Guest label.
	 */
	public String getConnectedUserName() {
		String strUser = getUserName();
		String strPassword = getPassword();
		
		if( strUser != null && strPassword != null && strUser.equals("samba") && strPassword.equals("samba") ) {
			strUser = CommonUtility.getLocalizedString(R.string.Guest);
		}
		
		if( strUser == null || strUser.length() == 0 )
			strUser = CommonUtility.getLocalizedString(R.string.Guest);
		
		return strUser;	
	}
	
	public String getDisplayServerName() {
		String strServerName = getShareName();
		if( strServerName != null && strServerName.length() > 0 ) {
			
		}
		
		return strServerName;
	}
	
}
