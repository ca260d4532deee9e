/*
 * Carries one file path for a cloud delete request, with appType copied from UrlManganger at
 * construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

public class DeleteClodFiles {

    private String appType = UrlManganger.appType;

    /**
     * 路径
     */
    private String filePath;


    public DeleteClodFiles(String filePath) {
        this.filePath = filePath;
    }


}
