package com.jalvetec.tea.entity.mine

/**
 * @description: 更新bean
 */
data class NewVersionInfo(var version_code: String ="",
                          var download_url: String="")
