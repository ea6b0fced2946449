<%@ page pageEncoding="UTF-8" %><H1>蔵書管理</H1>
