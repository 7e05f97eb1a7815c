package com.quarotia;

/**
 * 암호화 타입
 */
public enum CipherType {

	RC4_40("RC4_40"),
	AES_128_CBC("AES_128_CBC");

    /**
     * 암호화 타입을 구분하는 값
     */
    private String value = null;

    /**
     * Instantiates a new cipher type.
     *
     * @param value 각 암호화타입의 구분값
     */
    private CipherType(String value) {
        this.value = value;
    }

    /**
     * 구분 값을 반환한다.
     *
     * @return 구분 값
     */
    public String getValue() {
        return this.value;
    }

}
