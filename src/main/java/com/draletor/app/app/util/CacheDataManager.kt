/*
 * Measures, formats and removes directory trees. Sizes are summed by recursing over the tree and
 * then turned into a two-decimal string with a unit. Deletion recurses depth-first so that each
 * directory is empty before it is removed.
 */
package com.draletor.app.app.util

import java.io.File
import java.math.BigDecimal

fun getFolderSize(file: File?): Long {
    var size: Long = 0
    if (file != null) {
        try {
            // listFiles returns null when file is not a readable directory; the resulting
            // exception is caught and the size counted so far is returned, e.g. 0 for a plain
            // file.
            val fileList = file.listFiles()
            for (i in fileList.indices) {
                // 如果下面还有文件
                if (fileList[i].isDirectory) {
                    size += getFolderSize(fileList[i])
                } else {
                    size = size + fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return size
}

/**
 * 格式化单位.
 *
 * @param size 字节
 * @return 格式化后的大小
 */
fun getFormatSize(size: Double): String {
    // Each step divides by 1024 and returns at the first unit whose value is below 1; e.g. 1536.0
    // gives 1.5, printed as 1.50KB, while 500.0 stays 500.0Byte.
    val kiloByte = size / 1024
    if (kiloByte < 1) {
        return size.toString() + "Byte"
    }
    val megaByte = kiloByte / 1024
    if (megaByte < 1) {
        val result1 = BigDecimal(kiloByte.toString())
        return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "KB"
    }
    val gigaByte = megaByte / 1024
    if (gigaByte < 1) {
        val result2 = BigDecimal(megaByte.toString())
        return (result2.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "MB")
    }
    val teraBytes = gigaByte / 1024
    if (teraBytes < 1) {
        val result3 = BigDecimal(gigaByte.toString())
        return (result3.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "GB")
    }
    val result4 = BigDecimal(teraBytes)
    return (result4.setScale(2, BigDecimal.ROUND_HALF_UP)
        .toPlainString() + "TB")
}

private fun deleteDir(dir: File): Boolean {
    if (dir.isDirectory) {
        val children = dir.list()
        for (i in children.indices) {
            // Stops at the first child that cannot be deleted, leaving the remaining children and
            // this directory in place.
            val success = deleteDir(File(dir, children[i]))
            if (!success) {
                return false
            }
        }
    }
    // 目录此时为空，可以删除
    return dir.delete()
}
