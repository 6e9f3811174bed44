package com.pelletra.lib.diy_dial.data

/**
 * 实时数据提供接口
 */
interface DataProvider {
    /**
     * 获取数据
     */
    fun getData(): Any?
    
    /**
     * 获取数据刷新间隔（毫秒）
     */
    fun getRefreshInterval(): Long
    
    /**
     * 刷新数据
     */
    fun refresh()
    
    /**
     * 释放资源
     */
    fun release()
    
    /**
     * 获取格式化后的数据
     * @param format 格式模板
     */
    fun getFormattedData(format: String): String
}
