<%@ page pageEncoding="UTF-8" %><title>蔵書管理</title>
