package com.jalvetec.tea.entity.home

//获取版本号的数据体
data class GetVersion(
        val id: String, //版本id
        val device: String,//设备
        val version_code: Int, //版本号
        val new_version: String, //版本名
        val package_size: String, //安装包大小
        val content: String, //版本描述
        val download_url: String,//下载地址
        val enforce: Int = 0  //是否强制更新
)
