package com.alderel.umplus.model;

/**
 * 证书申请列表中的一项（GetCertApplyListResponse 的元素）
 */
public class CertApplyInfoLite {
}
